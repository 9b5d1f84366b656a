/*
 * Stores the current user's collected items in the SQLite table collectioninfo, with at most 20
 * rows per user. It is a singleton, and getInstance refreshes the static userId that scopes every
 * query. The open database is shared through one static handle. insert and delete open that handle
 * and close it again before returning, while the remaining query and update methods use it as it
 * stands. Callers therefore have to call open() before those methods and before insert, because
 * insert runs isExists and isOutLimit before it opens. A row is matched by title for type 1 and by
 * collectionId for types 2 and 3; any other type matches nothing.
 */
package com.elsatro.service.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elsatro.service.bean.CollectionBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/***
 * 类描述:收藏数据库操作类
 */
public class CollectionDao extends HBSSqliteHelper {

    private static CollectionDao collectionDao = null;
    /**
     * One handle shared by all callers; close() sets it back to null, and open() only creates a
     * new one when it is null.
     */
    private static SQLiteDatabase db;
    /**
     * Set on every getInstance call and used in every WHERE clause, so rows are read and written
     * only for the user cached at the most recent call.
     */
    public static String userId = null;


    public static String DATABASE_TABLE = "collectioninfo";

    /**
     * 表格所有键表名称
     */
    public static final String[] COLUMNS = new String[]{"_id", "userId", "colnlectioId", "type", "title",
            "iconURL", "isCollection", "Level"};

    /**
     * The column order here matches COLUMNS. _id autoincrements, so a larger _id means a later
     * insert, and getAllCollectionInfo relies on that for newest-first order.
     */
    public static final String CREATE_TABLESQL = "CREATE TABLE " + " IF NOT EXISTS " + DATABASE_TABLE + "( "
            + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT  , " + "userId"
            + " NVARCHAR(100) , " + "colnlectioId" + "  NVARCHAR(100) , " + "type" + " INTEGER ," + "title"
            + " NVARCHAR(100) ," + "iconURL" + " NVARCHAR(100) ," + "isCollection" + " INTEGER , " + "Level" + " NVARCHAR(100)  ) ;";

    /**
     * The instance is created once, on the first call, with that call's context; later calls reuse
     * it and only reload userId.
     */
    public static CollectionDao getInstance(Context mContext) {

        if (collectionDao == null) {
            collectionDao = new CollectionDao(mContext);
        }

        // Reads the UserBean cached under "userBean" and keeps its id for the queries that follow.
        userId = ((UserBean) ACache.get(mContext).getAsObject("userBean")).id;

        return collectionDao;
    }

    private CollectionDao(Context context) {
        super(context);

    }


    /**
     * 执行存储操作
     *
     * @param colectionBean 收藏对象
     * @return 0 为存入失败，1 为存入成功，2为存入的数据超出范围
     */
    public int insert(CollectionBean colectionBean) {

        // A duplicate collectionId (types 2 and 3) or title (type 1) for the same user and type
        // returns 0, the same code used for a failed write.
        if (colectionBean == null || isExists(colectionBean)) {
            return 0;
        }

        //已有20条及以上记录
        if (isOutLimit(colectionBean)) {
            return 2;
        }

        ContentValues initialValues = new ContentValues();

        initialValues.put("userId", userId);

        initialValues.put("colnlectioId", colectionBean.collectionId);

        initialValues.put("type", colectionBean.type);

        initialValues.put("title", colectionBean.title);

        initialValues.put("iconURL", colectionBean.iconUrl);

        // Stored as 1 or 0; getAllCollectionInfo turns only 1 back into true.
        initialValues.put("isCollection", colectionBean.isCollection ? 1 : 0);

        initialValues.put("Level", colectionBean.level);

        // Opens only here, after both checks have already queried db, so db has to be open before
        // insert is called.
        open();

        // 返回插入成功的id
        long rowid = db.insert(DATABASE_TABLE, null, initialValues);

        LogUtils.info("smarhit", "添加数据=" + rowid);

        // Closes and nulls the shared handle, so any later query needs another open() first.
        close();

        // SQLiteDatabase.insert returns -1 on failure, which maps to 0 here; any new row id maps
        // to 1.
        if (rowid <= 0) {
            return 0;
        } else {
            return 1;
        }

    }

    /**
     * 删除数据
     *
     * @param delectionBean 删除的对象
     * @return true 删除成功 false 删除失败
     */
    public boolean delete(CollectionBean delectionBean) {
        // Stays 0 when the type is not 1, 2 or 3, which makes the method return false without
        // deleting.
        int status = 0;

        open();

        // Type 1 matches on title, types 2 and 3 on collectionId, each with the user and the type.
        // Any other type deletes nothing and returns false.
        if (delectionBean.type == 1) {
            status = db.delete(DATABASE_TABLE, "title" + "=? and " + "userId" + "=? and type=1 ",
                    new String[]{delectionBean.title, userId});
        } else if (delectionBean.type == 2) {
            status = db.delete(DATABASE_TABLE, "colnlectioId" + "=? and " + "userId" + "=? and type=2 ",
                    new String[]{delectionBean.collectionId, userId});
        } else if (delectionBean.type == 3) {
            status = db.delete(DATABASE_TABLE, "colnlectioId" + "=? and " + "userId" + "=? and type=3 ",
                    new String[]{delectionBean.collectionId, userId});
        }

        // Like insert, leaves the shared handle closed.
        close();

        // db.delete returns the number of rows removed, so true means at least one matching row
        // was deleted.
        if (status <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 更新收藏状态
     *
     * @param updateBean 更新的对象
     * @return true 更新成功 false更新失败
     */
    public boolean updateCollectionStatus(CollectionBean updateBean) {


        // Runs on the shared handle without opening or closing it, so the caller keeps it open.
        ContentValues values = new ContentValues();
        long isSuccess = 0;

        // Only the isCollection column changes; the matching rules are the same as in delete.
        values.put("isCollection", updateBean.isCollection);

        if (updateBean.type == 1) {

            isSuccess = db.update(DATABASE_TABLE, values, "title" + "=? and " + "userId" + "=? and type=1 ",
                    new String[]{updateBean.title, userId});
        } else if (updateBean.type == 2) {
            isSuccess = db.update(DATABASE_TABLE, values, "colnlectioId" + "=? and " + "userId" + "=? and type=2 ",
                    new String[]{updateBean.collectionId, userId});
        } else if (updateBean.type == 3) {
            isSuccess = db.update(DATABASE_TABLE, values, "colnlectioId" + "=? and " + "userId" + "=? and type=3 ",
                    new String[]{updateBean.collectionId, userId});
        }

        // db.update returns the number of rows changed; a type other than 1, 2 or 3 leaves this at
        // 0, so the method returns false.
        if (isSuccess <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 根据Id判断是否被收藏
     *
     * @param updateBean 查询的对象
     * @return 是否被收藏
     */
    public boolean isCollectionById(CollectionBean updateBean) {

        // Answers true when at least one row for this user matches the bean's title or
        // collectionId for its type; an unknown type leaves cursor null and returns false.
        int count = 0;

        Cursor cursor = null;

        if (updateBean.type == 1) {

            cursor = db.query(DATABASE_TABLE, COLUMNS, "title" + "=? and " + "userId" + "=? and type=1 ",
                    new String[]{updateBean.title, userId}, null, null, null);

        } else if (updateBean.type == 2) {
            cursor = db.query(DATABASE_TABLE, COLUMNS, "colnlectioId" + "=? and " + "userId" + "=? and type=2 ",
                    new String[]{updateBean.collectionId, userId}, null, null, null);

        } else if (updateBean.type == 3) {

            cursor = db.query(DATABASE_TABLE, COLUMNS, "colnlectioId" + "=? and " + "userId" + "=? and type=3 ",
                    new String[]{updateBean.collectionId, userId}, null, null, null);

        }


        if (cursor != null) {
            //判断数据是否存在
            count = cursor.getCount();

            cursor.close();

            if (count > 0) {
                return true;
            } else {

                return false;
            }
        }

        return false;

    }

    /**
     * 获取所有存储的数据
     * 降序排列
     *
     * @return 收藏条目列表
     */
    public List<CollectionBean> getAllCollectionInfo() {

        // Stays null only when no cursor comes back; a user with no rows gets an empty list.
        List<CollectionBean> collectionBeans = null;
        CollectionBean tempBean = null;


        // Sorted by _id descending, so the most recently inserted collection comes first; for rows
        // with _id 3, 7 and 5 the order is 7, 5, 3.
        Cursor cursor = db.query(DATABASE_TABLE, COLUMNS, "userId" + "=? ",
                new String[]{userId}, null, null, "_id" + "  DESC");

        if (cursor != null) {

            int count = cursor.getCount();

            collectionBeans = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // Each row is mapped back to a CollectionBean by column name, following the same
                // column names used in insert.
                if (cursor.moveToPosition(i)) {

                    tempBean = new CollectionBean();

                    tempBean.userId = (cursor.getString(cursor.getColumnIndex("userId")));

                    tempBean.collectionId = (cursor.getString(cursor.getColumnIndex("colnlectioId")));

                    tempBean.type = (cursor.getInt(cursor.getColumnIndex("type")));

                    tempBean.title = (cursor.getString(cursor.getColumnIndex("title")));

                    tempBean.iconUrl = (cursor.getString(cursor.getColumnIndex("iconURL")));

                    tempBean.isCollection = (cursor.getInt(cursor.getColumnIndex("isCollection")) == 1);

                    tempBean.level = (cursor.getString(cursor.getColumnIndex("Level")));

                    collectionBeans.add(tempBean);

                }
            }
            cursor.close();

        }


        return collectionBeans;

    }


    /**
     * 收藏的数据是否超出记录
     *
     * @param collectionBean 数据库添加的对象
     * @return true 超出 false 未超出
     */
    public boolean isOutLimit(CollectionBean collectionBean) {

        // Counts every row of the current user, whatever its type, so the limit of 20 is shared by
        // all collection types.
        Cursor cursor = null;
        int count = 0;

        cursor = db.query(DATABASE_TABLE, new String[]{"_id"}, "userId" + "=? ",
                new String[]{userId}, null, null, null);


        if (cursor != null) {

            count = cursor.getCount();

            LogUtils.info("smarhit", "database collection count=" + count);

            cursor.close();

            // True once the user has 20 or more rows. For example, 19 rows returns false and the
            // insert makes 20; at 20 rows a further insert is refused with 2.
            if (count > 19) {
                return true;
            }

        }

        return false;

    }


    /**
     * 判断bean是否存在表格中
     *
     * @param collectionBean 收藏对象
     * @return true 存在 false 不存在
     */
    public boolean isExists(CollectionBean collectionBean) {

        Cursor cursor = null;
        int count = 0;

        // Type 1 is checked by title, types 2 and 3 by collectionId, each with the type. Any other
        // type returns false.
        if (collectionBean.type == 1) {
            //按标题判断
            cursor = db.query(DATABASE_TABLE, new String[]{"title"}, "title" + "=?  and " + "userId" + "=? and type=1 ",
                    new String[]{collectionBean.title, userId}, null, null, null);

        } else if (collectionBean.type == 2) {
            cursor = db.query(DATABASE_TABLE, new String[]{"colnlectioId"},
                    "colnlectioId" + "=?  and " + "userId" + "=? and type=2 ",
                    new String[]{collectionBean.collectionId, userId}, null, null, null);

        } else if (collectionBean.type == 3) {
            cursor = db.query(DATABASE_TABLE, new String[]{"colnlectioId"},
                    "colnlectioId" + "=?  and " + "userId" + "=? and type=3 ",
                    new String[]{collectionBean.collectionId, userId}, null, null, null);

        }


        if (cursor != null) {
            //判断数据是否存在
            count = cursor.getCount();

            cursor.close();

            if (count > 0) {
                return true;
            }
        }

        return false;

    }

    /**
     * Closes the shared static handle, not just this instance's, and nulls it so open() can reopen
     * it; calling it twice does nothing the second time.
     */
    @Override
    public synchronized void close() {

        if (db != null) {

            db.close();

            db = null;
        }

    }

    /**
     * Reuses an open handle if one exists. Synchronized with close so the two cannot interleave on
     * the static field.
     */
    @Override
    public synchronized void open() {

        if (db == null) {
            db = getWritableDatabase();
        }

    }
}
