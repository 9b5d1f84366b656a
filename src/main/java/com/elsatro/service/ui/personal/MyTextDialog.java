/*
 * Shows any ListAdapter as a list in a styled dialog and passes a row tap to an optional listener
 * before closing. The adapter is given to the constructor and bound in onCreate; the listener can
 * be set at any time or left null.
 */
package com.elsatro.service.ui.personal;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elsatro.service.R;

/**
 * 选项列表对话框：列出adapter的每一行，点击一行后回调并关闭
 */
public class MyTextDialog extends Dialog implements AdapterView.OnItemClickListener {
    private ListAdapter mAdapter;
    private AdapterView.OnItemClickListener mListener;

    public MyTextDialog(Context context, ListAdapter adapter) {
        super(context, R.style.MyDialog);
        this.mAdapter = adapter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_text_list);
        ListView lv_text = (ListView) findViewById(R.id.lv_text);
        lv_text.setAdapter(mAdapter);
        lv_text.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no listener a tap only closes the dialog. The listener runs before dismiss, so the
        // dialog is still showing when it is called.
        if (mListener != null) {
            mListener.onItemClick(parent, view, position, id);
        }
        dismiss();
    }
}
