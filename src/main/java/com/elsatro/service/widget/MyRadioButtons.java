/*
 * A horizontal RadioGroup that builds one equally weighted, text-only radio button per title. Each
 * button gets the title's index as its view id, so the group's checked id equals that index.
 */
package com.elsatro.service.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elsatro.service.R;
import com.elsatro.service.utils.DensityUtil;

import java.util.List;

public class MyRadioButtons extends RadioGroup {

    private final int DEFAULT_PADDING = 12;

    public MyRadioButtons(Context context) {
        super(context);
        init();
    }

    public MyRadioButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }

    /**
     * Buttons are appended, not replaced: a second call adds more buttons and starts ids at 0
     * again, so ids then repeat.
     */
    public void setTitls(List<String> titls) {
        for (int i = 0; i < titls.size(); i++) {
            RadioButton radioButton = createButton(titls.get(i));
            radioButton.setId(i);
            addView(radioButton);
        }
    }

    public void setTitls(String[] titls) {
        for (int i = 0; i < titls.length; i++) {
            RadioButton radioButton = createButton(titls[i]);
            radioButton.setId(i);
            addView(radioButton);
        }
    }

    /**
     * index is a child position and must lie between 0 and childCount - 1; checking one child lets
     * the group uncheck the one checked before.
     */
    public void setChecked(int index){
        ((RadioButton)getChildAt(index)).setChecked(true);
    }

    private RadioButton createButton(String title) {
        RadioButton radioButton = new RadioButton(getContext());
        // A width of 0 with weight 1 splits the row equally among all buttons, whatever the length
        // of their text.
        LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        radioButton.setLayoutParams(params);
        // Padding is 12 dp left and right, and 12 - 7 = 5 dp top and bottom.
        radioButton.setPadding(DensityUtil.dip2px(getContext(), DEFAULT_PADDING), DensityUtil.dip2px(getContext(), DEFAULT_PADDING - 7), DensityUtil.dip2px(getContext(), DEFAULT_PADDING), DensityUtil.dip2px(getContext(), DEFAULT_PADDING - 7));
        // A transparent drawable hides the radio circle, so only the text, coloured by the
        // selector, shows the state.
        radioButton.setButtonDrawable(new ColorDrawable(0));
        radioButton.setText(title);
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        radioButton.setGravity(Gravity.CENTER);
        ColorStateList cl = getResources().getColorStateList(R.color.selector_text_red);
        radioButton.setTextColor(cl);
        return radioButton;
    }


}
