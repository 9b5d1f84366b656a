// Stand-in for the ActionSheet library: a dialog fragment at the bottom of the screen with one button
// per other-button title and a cancel button. A tapped title calls onOtherButtonClick with its index
// and then dismisses; onDismiss tells whether the sheet was cancelled.
package com.baoyz.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Unlike the library's ActionSheet, which is a plain Fragment that adds its own view over the
 * activity and slides it in and out with animations, this one is a DialogFragment pinned to the
 * bottom of the window, with no animation.
 */
public class ActionSheet extends DialogFragment {

    private String mCancelTitle;
    private String[] mOtherTitles;
    private boolean mCancelableOnTouchOutside;
    private ActionSheetListener mListener;
    private boolean mCancelled = true;
    private boolean mDismissReported;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        float density = context.getResources().getDisplayMetrics().density;
        int gap = (int) (8 * density);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(gap, gap, gap, gap);
        String[] titles = mOtherTitles == null ? new String[0] : mOtherTitles;
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            panel.addView(button(context, titles[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCancelled = false;
                    if (mListener != null) {
                        mListener.onOtherButtonClick(ActionSheet.this, index);
                    }
                    dismiss();
                }
            }), params(1));
        }
        panel.addView(button(context, mCancelTitle == null ? "取消" : mCancelTitle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }), params(gap));

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(panel);
        dialog.setCanceledOnTouchOutside(mCancelableOnTouchOutside);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    private static Button button(Context context, String title, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(title);
        button.setTextColor(0xFF007AFF);
        button.setBackgroundColor(Color.WHITE);
        button.setOnClickListener(listener);
        return button;
    }

    private static LinearLayout.LayoutParams params(int topMargin) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = topMargin;
        return lp;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!mDismissReported && mListener != null) {
            mDismissReported = true;
            mListener.onDismiss(this, mCancelled);
        }
    }

    public static class Builder {

        private final FragmentManager mFragmentManager;
        private String mCancelTitle;
        private String[] mOtherTitles;
        private boolean mCancelableOnTouchOutside;
        private ActionSheetListener mListener;

        /**
         * The context is ignored here; the library's builder keeps it and uses it to create the
         * sheet.
         */
        public Builder(Context context, FragmentManager fragmentManager) {
            mFragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            mCancelTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            mOtherTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            mListener = listener;
            return this;
        }

        public ActionSheet show() {
            ActionSheet sheet = new ActionSheet();
            sheet.mCancelTitle = mCancelTitle;
            sheet.mOtherTitles = mOtherTitles;
            sheet.mCancelableOnTouchOutside = mCancelableOnTouchOutside;
            sheet.mListener = mListener;
            mFragmentManager.beginTransaction().add(sheet, "ActionSheet").commitAllowingStateLoss();
            return sheet;
        }
    }

    public interface ActionSheetListener {

        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }
}
