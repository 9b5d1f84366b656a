/*
 * currentView tracks which view now fills the original's slot, so each swap removes that view and
 * inserts the new one at the same index. The parent and params are captured on the first swap and
 * reused afterwards. The loading, error and empty layouts are each inflated on first use, then
 * reused with their text and button refreshed on every call.
 */
package com.elsatro.service.utils.vary;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsatro.service.R;

/**
 * 在原View所在的位置换上加载中/出错/无数据的布局，restore时再换回原View。
 * 替换发生在原View的父布局里，使用原View的LayoutParams，所以原View须已在布局中。
 */
public class LoadViewHelper implements IVaryViewHelper {

    private final View view;
    private ViewGroup parentView;
    private ViewGroup.LayoutParams params;
    /**
     * Starts as the original view; after each successful swap it is the view now in the parent.
     */
    private View currentView;

    private View loadingView;
    private View errorView;
    private View emptyView;

    public LoadViewHelper(View view) {
        this.view = view;
        this.currentView = view;
    }

    /**
     * 第一次替换时记下父布局和布局参数
     */
    private boolean init() {
        if (parentView == null) {
            // Before the view is attached it has no parent, so every show call does nothing and
            // the cache stays empty for a later try.
            if (!(view.getParent() instanceof ViewGroup)) {
                return false;
            }
            parentView = (ViewGroup) view.getParent();
            params = view.getLayoutParams();
        }
        return true;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public Context getContext() {
        return view.getContext();
    }

    @Override
    public void showLayout(int layoutId) {
        showLayout(inflate(layoutId));
    }

    @Override
    public void showLayout(View layout) {
        // Showing the layout already in place does nothing, so repeated showLoading calls only
        // update the text.
        if (layout == currentView || !init()) {
            return;
        }
        int index = parentView.indexOfChild(currentView);
        // If other code has removed the current view from the parent, the swap is skipped.
        if (index < 0) {
            return;
        }
        parentView.removeViewAt(index);
        // addView throws IllegalStateException for a view that still has a parent, so the layout
        // is detached first.
        if (layout.getParent() instanceof ViewGroup) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
        parentView.addView(layout, index, params);
        currentView = layout;
    }

    @Override
    public View getCurrentLayout() {
        return currentView;
    }

    @Override
    public void restoreView() {
        showLayout(view);
    }

    @Override
    public View inflate(int id) {
        // A null root means the inflated layout keeps no LayoutParams of its own; showLayout
        // supplies the original's.
        return LayoutInflater.from(getContext()).inflate(id, null, false);
    }

    /**
     * 恢复原View
     */
    public void restore() {
        restoreView();
    }

    /**
     * 显示加载中
     */
    public void showLoading(String loadText) {
        if (loadingView == null) {
            loadingView = inflate(R.layout.layout_load_loading);
        }
        ((TextView) loadingView.findViewById(R.id.tv_load_text)).setText(loadText);
        showLayout(loadingView);
    }

    /**
     * 显示出错信息和重试按钮
     */
    public void showError(String errorText, String buttonText, View.OnClickListener onClickListener) {
        if (errorView == null) {
            errorView = inflate(R.layout.layout_load_error);
        }
        setTextAndButton(errorView, errorText, buttonText, onClickListener);
        showLayout(errorView);
    }

    /**
     * 显示无数据提示，buttonText为空时不显示按钮
     */
    public void showEmpty(String emptyText, String buttonText, View.OnClickListener onClickListener) {
        if (emptyView == null) {
            emptyView = inflate(R.layout.layout_load_empty);
        }
        setTextAndButton(emptyView, emptyText, buttonText, onClickListener);
        showLayout(emptyView);
    }

    /**
     * The error and empty layouts share the text and button ids. An empty buttonText hides the
     * button but leaves any earlier listener attached.
     */
    private void setTextAndButton(View layout, String text, String buttonText, View.OnClickListener onClickListener) {
        ((TextView) layout.findViewById(R.id.tv_load_text)).setText(text);
        TextView button = (TextView) layout.findViewById(R.id.btn_load_retry);
        if (TextUtils.isEmpty(buttonText)) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
            button.setText(buttonText);
            button.setOnClickListener(onClickListener);
        }
    }
}
