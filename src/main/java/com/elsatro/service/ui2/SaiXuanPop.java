/*
 * Provides a drop-down popup holding two lists that share one item click listener. Callers set
 * both adapters and the listener, then call showPopupWindow, which either shows the popup under an
 * anchor view or dismisses it if it is already open.
 */
package com.elsatro.service.ui2;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elsatro.service.R;

public class SaiXuanPop extends PopupWindow {

    private ListView listView1;
    private ListView listView2;

    public SaiXuanPop() {
    }

    public SaiXuanPop(Context context) {
        super(context);
        //解析布局文件pop_saixuan，获得View view
        View view = View.inflate(context, R.layout.pop_saixuan, null);
        listView1 = (ListView) view.findViewById(R.id.lv1);
        listView2 = (ListView) view.findViewById(R.id.lv2);

        //设置listView的边界样式效果
        ColorDrawable dw = new ColorDrawable(0xffffffff);
        listView1.setDivider(dw);
        listView1.setDividerHeight(1);
        listView2.setDivider(dw);
        listView2.setDividerHeight(1);
        //setContentView设置PopupWindow的内容内容窗体
        setContentView(view);
        // The height follows the list content; together with the background drawable, focus and
        // outside touch set below, a tap outside the window dismisses it.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置点击窗口外边窗口消失
        setOutsideTouchable(true);
        //设置弹出窗体的背景
        setBackgroundDrawable(new BitmapDrawable());
        //设置允许在外点击消失
        setFocusable(true);
        //设置触摸点击外边可消失
        setOutsideTouchable(true);
    }

    /**
     * 设置子条目单击事件的方法
     *
     * @param onItemclick
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemclick) {
        // The same listener receives clicks from both lists; comparing its parent argument with
        // either list tells which one was tapped.
        listView1.setOnItemClickListener(onItemclick);
        listView2.setOnItemClickListener(onItemclick);
    }

    /**
     * 设置子条目适配器的方法
     */
    public void setAdapter(BaseAdapter adapter, BaseAdapter adapter2) {
        listView1.setAdapter(adapter);
        listView2.setAdapter(adapter2);
    }

    /**
     * @param parent 设置显示的布局的方法
     */
    public void showPopupWindow(View parent) {
        // Acts as a toggle: a second call while the popup is showing dismisses it instead of
        // showing it again.
        if (!this.isShowing()) {
            // 以下拉方式显示popupwindow
            this.showAsDropDown(parent, 0, 0);
        } else {
            this.dismiss();
        }
    }

    /**
     * @param parent， x,y 设置显示的布局的方法
     */
    public void showPopupWindow(View parent, int x, int y) {
        // Uses the same toggle, with x and y as offsets from the anchor's bottom-left corner.
        if (!this.isShowing()) {
            // 以下拉方式显示popupwindow
            this.showAsDropDown(parent, x, y);
        } else {
            this.dismiss();
        }
    }

}
