package com.elsatro.service.utils.vary;

import android.content.Context;
import android.view.View;

/**
 * Lets a caller replace what one view area shows with another layout or view, then put the earlier
 * one back.
 */
public interface IVaryViewHelper{

    /**
     * 获取 view
     */
    View getView();

    /**
     * Context
     */
    Context getContext();

    /**
     * 显示指定的layout
     * @param layoutId
     */
    void showLayout(int layoutId);

    /**
     * 显示指定的view
     */
    void showLayout(View view);

    /**
     * 获取当前加载的view
     */
    View getCurrentLayout();

    /**
     * 恢复加载之前显示的view
     */
    void restoreView();

    /**
     * 使用layout id得到一个view对象
     * @param id
     */
    View inflate(int id);
}
