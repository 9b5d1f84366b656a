/*
 * Opens the elsatro_service.db database at version 1 and creates the collection table there.
 * Subclasses supply open and close.
 */
package com.elsatro.service.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/***
 * 类描述:数据库帮助类
 */
public abstract class HBSSqliteHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASENAME = "elsatro_service.db";
	public Context mContext;

	/*
	 * 构造方法，执行父类SQLiteOpenHelper的构造方法
	 */
	public HBSSqliteHelper(Context context) {
		super(context, DATABASENAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Drops the table before creating it, so onCreate always starts from an empty
		// collectioninfo table.
		db.execSQL("DROP TABLE IF EXISTS " + CollectionDao.DATABASE_TABLE);

		db.execSQL(CollectionDao.CREATE_TABLESQL);

	}


	/**
	 * Left empty; with the version fixed at 1, an existing database keeps its current table
	 * layout.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public abstract void open();

	@Override
	public abstract void close();
}
