/*
 * Feeds a list view with one check button per tag string and, when the constructor flag is true,
 * one extra row at the end holding a low and a high price field. All rows share one selected
 * index. Drawing the selected tag clears the stored price bounds, and focusing a price field makes
 * the price row the selected one. setPostion stores the index and redraws every row. Each change
 * of selection or price text goes to OnEditTextChangeListener as the row index plus the current
 * min and max strings. setPrice only takes effect on the next redraw.
 */
package com.elsatro.service.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;

import com.elsatro.service.R;

import java.util.List;

public class TagFilterBaseAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mList;
    /**
     * The two view type values must stay within 0 to getViewTypeCount() - 1, because the list uses
     * them to sort recycled rows.
     */
    private final int ITEM = 0;
    private final int EDITTEXT = 1;
    /**
     * Index of the selected row, or -1 for none; an index equal to mList.size() means the price
     * row.
     */
    private int postion = -1;
    /**
     * When true, getCount adds the trailing price row after the tags.
     */
    private boolean isShow = false;
    /**
     * Current price bound texts, shared by all binds; written by setPrice and by typing, and reset
     * to null when the selected tag row is drawn.
     */
    private String et_low_price;
    private String et_high_price;
    private OnEditTextChangeListener listener;
    private InputMethodManager inputManager;
    /**
     * Pixel width forced on every tag button; 0 or less keeps the width from the layout.
     */
    private int width;

    public TagFilterBaseAdapter(Context context, List<String> list, boolean isS) {
        this.mContext = context;
        this.mList = list;
        this.isShow = isS;
        // Used to hide the keyboard when tag rows are bound and to toggle it when the price row is
        // selected.
        inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);// 软键盘管理类
    }

    public void setOnEditTextChangeListener(OnEditTextChangeListener l) {
        listener = l;
    }

    public void setPrice(String minP, String maxP) {
        this.et_low_price = minP;
        this.et_high_price = maxP;
    }

    public void setWidth(int widthPixels) {
        this.width = widthPixels;
    }

    public void setPostion(int position) {
        this.postion = position;
        // The redraw makes every visible row rebind, so checked states and keyboard focus follow
        // the new index.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: 5 tags with the flag set gives 6 rows, and index 5 is the price row; a null
        // list gives 0 rows.
        return  mList != null ? isShow ? mList.size()+ 1 : mList.size() : 0;
    }

    @Override
    public String getItem(int position) {
        // Valid only for tag positions; getView never calls it for the price row, whose index is
        // past the end of the list.
        return  mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
    @Override
    public int getItemViewType(int position) {
        // Any position past the last tag is the price row; with 5 tags, position 5 gives EDITTEXT
        // and 0 to 4 give ITEM.
        return position > mList.size() - 1 ?  EDITTEXT : ITEM;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder ho;//万能的ViewHolder  
        int type = getItemViewType(position);
        switch (type) {
            case ITEM:
                if (convertView == null) {
                    //加载布局  
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.tagview, null);
                    ho =new ViewHolder();
                    ho.tagBtn = (CheckBox) convertView.findViewById(R.id.tag_btn);
                    //设置标记  
                    convertView.setTag(ho);
                } else {
                    //取出标记  
                    ho = (ViewHolder) convertView.getTag();
                }
                String itemData = getItem(position);
                ho.tagBtn.setText(itemData);
                // Set on every bind, because a recycled row may still carry the checked state of
                // another tag.
                ho.tagBtn.setChecked(postion == position);
                // Choosing a tag drops any typed range, so the listener gets this tag with null
                // min and max.
                if (postion == position) {
                    et_low_price = null;
                    et_high_price = null;
                    if (listener != null) {
                        listener.onChange(position,null,null);
                    }
                }

                if (width > 0) {
                    ho.tagBtn.setWidth(width);
                }

                // mContext must be an Activity here because of the cast; the keyboard is hidden
                // from whichever view holds focus.
                if (((Activity) mContext).getCurrentFocus() != null && ((Activity) mContext).getCurrentFocus().getWindowToken() != null) {
                    inputManager.hideSoftInputFromWindow(((Activity) mContext).getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            case EDITTEXT:
                if (convertView == null) {
                    //加载布局  
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_edit, null);
                    ho = new ViewHolder();
                    ho.et_low_price = (EditText) convertView.findViewById(R.id.et_low_price);
                    ho.et_high_price = (EditText) convertView.findViewById(R.id.et_high_price);
                    convertView.setTag(ho);
                } else {
                    //取出标记  
                    ho = (ViewHolder) convertView.getTag();
                }

                // Detaching the old watchers first keeps the setText calls below from firing them
                // and overwriting the stored bounds. It also stops watchers from piling up on a
                // recycled row, since new ones are added on every bind.
                ho.et_low_price.removeTextChangedListener(ho.lowWatcher);
                ho.et_high_price.removeTextChangedListener(ho.highWatcher);
                // Both are null after a tag was selected or before any price was set, so the
                // fields are emptied.
                if (et_low_price == null && et_high_price == null) {
                    ho.et_low_price.setText(null);
                    ho.et_high_price.setText(null);
                }

                // The fields are refilled and reported only when both bounds are non-empty; a
                // one-sided range leaves the field text as it is.
                if (!TextUtils.isEmpty(et_low_price) && !TextUtils.isEmpty(et_high_price)) {
                    ho.et_low_price.setText(et_low_price);
                    ho.et_high_price.setText(et_high_price);
                    if (listener != null) {
                        listener.onChange(position,et_low_price,et_high_price);
                    }
                } else  if (postion == position) {
                    ho.et_low_price.requestFocus();
                    //显示软件盘
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    if (listener != null) {
                        listener.onChange(position,et_low_price,et_high_price);
                    }
                }

                // Focusing either field selects the price row. The index check avoids another full
                // redraw when the row is already selected.
                ho.et_low_price.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocu) {
                        if (hasFocu) {
                            if (postion != position) {
                                setPostion(position);
                            }
                        }
                    }
                });

                // The watcher is kept in the holder so the next bind of this row can remove it.
                // Every keystroke stores the new low text and reports it together with the current
                // high text.
                ho.et_low_price.addTextChangedListener(ho.lowWatcher = new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {
                        et_low_price = arg0.toString();
                        if (listener != null) {
                            listener.onChange(position,et_low_price,et_high_price);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0,
                                                  int arg1, int arg2, int arg3) {

                    }

                    @Override
                    public void afterTextChanged(Editable edt) {

                    }
                });
                ho.et_high_price.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            if (postion != position) {
                                setPostion(position);
                            }
                        }
                    }
                });

                // Mirrors the low field: stores the high text and reports both bounds on each
                // change.
                ho.et_high_price.addTextChangedListener(ho.highWatcher = new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {
                        et_high_price = arg0.toString();
                        if (listener != null) {
                            listener.onChange(position,et_low_price,et_high_price);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0,
                                                  int arg1, int arg2, int arg3) {

                    }

                    @Override
                    public void afterTextChanged(Editable edt) {

                    }
                });
                break;
        }
        return convertView;
    }

    /**
     * Tag rows fill only tagBtn, and the price row fills only the two fields and their watchers.
     */
    static class ViewHolder {
        CheckBox tagBtn;
        EditText et_low_price;
        EditText et_high_price;
        TextWatcher lowWatcher;
        TextWatcher highWatcher;
    }

    /**
     * Receives the row index and the price bounds, which are both null when a tag was just
     * selected.
     */
    public interface OnEditTextChangeListener {
        public void onChange(int position,String minPrice, String maxPrice);
    }
}
