/*
 * Builds and shows a modal dialog from an inflated layout with an optional title and message, plus
 * buttons created in code. The first label gets a button created up front whose background depends
 * on how many labels there are, and each remaining label gets a button appended after it. Each
 * labelled button reports its index in otherButtons to the optional listener and then dismisses
 * the dialog. With no labels, the dialog closes itself after 1000 ms. The shown dialog is returned
 * so the caller can dismiss it earlier.
 */
package com.elsatro.service.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsatro.service.R;

public class UIAlertView {

    public static Dialog showAlertView(Context mContext, String title, String message, String[] otherButtons,
                                     final OnAlertViewClickListener positiveListener) {
        final Dialog dialog = new Dialog(mContext, R.style.alertView);
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View m_view = mInflater.inflate(R.layout.alertview, null);

        TextView titleTextView = (TextView) m_view
                .findViewById(R.id.titleTextView);

        TextView messageTextView = (TextView) m_view
                .findViewById(R.id.messageTextView);

        // A null or empty title is set to GONE so it takes no space; the message is handled the
        // same way.
        if(title != null && !title.equalsIgnoreCase("")) {
            titleTextView.setText(title);
        } else {
            titleTextView.setVisibility(View.GONE);
        }

        if(message != null && !message.equalsIgnoreCase("")) {
            messageTextView.setText(message);
        } else {
            messageTextView.setVisibility(View.GONE);
        }

        Button pButton = new Button(mContext);
        pButton.setLayoutParams(new LinearLayout.
                LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, dip2px(mContext, 44), 1));

        pButton.setTextColor(Color.argb(255, 0, 121, 255));

        final LinearLayout buttonLayout = (LinearLayout) m_view
                .findViewById(R.id.buttonLayout);

        // Label count picks the orientation and the first background. None hides the button, and
        // INVISIBLE still keeps its height. One stacks vertically with the bottom shape. Two or
        // three sit side by side with the left shape. Four or more stack vertically with the
        // middle shape.
        if(otherButtons == null) {
            pButton.setVisibility(View.INVISIBLE);
        } else if(otherButtons != null && otherButtons.length == 1) {
            buttonLayout.setOrientation(LinearLayout.VERTICAL);
            pButton.setBackgroundResource(R.drawable.alert_bottom_button);
        } else if(otherButtons != null && otherButtons.length > 1 && otherButtons.length <= 3) {
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            pButton.setBackgroundResource(R.drawable.alert_left_button);
        } else {
            buttonLayout.setOrientation(LinearLayout.VERTICAL);
            pButton.setBackgroundResource(R.drawable.alert_middle_button);
        }

        if(otherButtons != null) {
            pButton.setText(otherButtons[0]);
            pButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(positiveListener != null) {
                        // Index 0 always refers to otherButtons[0].
                        positiveListener.OnAlertViewClick(0);
                    }
                    dialog.dismiss();
                }
            });
        } else {
            // no buttons: close the dialog automatically after a short delay
            pButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            }, 1000);
        }

        buttonLayout.addView(pButton);

        if(otherButtons != null && otherButtons.length > 1) {
            for (int i=1; i<otherButtons.length; ++i){
                // A final copy gives each click handler its own index, because the loop variable i
                // cannot be captured by the anonymous class.
                final int index = i;
                Button otherButton = new Button(mContext);
                otherButton.setLayoutParams(new LinearLayout.
                        LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, dip2px(mContext, 44), 1));

                otherButton.setText(otherButtons[i]);
                otherButton.setTextColor(Color.argb(255, 0, 121, 255));

                // The last button gets the right-hand shape and earlier ones the middle shape, so
                // three labels read left, middle, right.
                if(i == otherButtons.length - 1) {
                    otherButton.setBackgroundResource(R.drawable.alert_right_button);
                } else if(i < otherButtons.length - 1) {
                    otherButton.setBackgroundResource(R.drawable.alert_middle_button);
                } else {
                    otherButton.setBackgroundResource(R.drawable.alert_bottom_button);
                }

                otherButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if(positiveListener != null) {
                            positiveListener.OnAlertViewClick(index);
                        }
                        dialog.dismiss();
                    }
                });

                buttonLayout.addView(otherButton);
            }
        }




        // Minimum width is 250 dip, e.g. 375 px at density 1.5.
        int viewWidth = UIAlertView.dip2px(mContext, 250);
        m_view.setMinimumWidth(viewWidth);

        // Outside taps do not close the dialog; it is closed by a button, the timed dismiss or the
        // caller.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(m_view);
        dialog.show();

        return dialog;
    }

    public interface OnAlertViewClickListener {
        void OnAlertViewClick(int index);
    }

    /**
     * Multiplies dip by screen density and adds 0.5 before truncating, which rounds to the nearest
     * pixel, e.g. 44 dip at density 2.0 gives 88.5 and so 88 px.
     */
    private static int dip2px(Context thisActivity, float dipValue) {
        float m = thisActivity.getResources().getDisplayMetrics().density;
        return (int) (dipValue * m + 0.5f);
    }
}
