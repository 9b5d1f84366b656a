/*
 * A full-screen translucent dialog for typing a comment that reports to an optional
 * CommentDialogListener. Tapping the outer container dismisses it and calls onDismiss. Tapping
 * publish dismisses it and then hands the dialog, its EditText and its button to onClickPublish,
 * so the listener reads the text itself. show() reports the screen position of the input area to
 * onShow after 300 ms.
 */
package com.elsatro.service.ui.found;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsatro.service.R;

public class CommentDialog extends Dialog implements View.OnClickListener {

    private CommentDialogListener listener;

    private LinearLayout input_comment_dialog_container;
    private EditText input;
    private TextView btn;
    private String hint;

    public CommentDialog(Context context, String hint, CommentDialogListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.hint = hint;
        this.listener = listener;
    }

    /**
     * This constructor ignores themeResId and leaves hint and listener null, so the hint is
     * cleared and no callbacks fire.
     */
    public CommentDialog(Context context, int themeResId) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_input_comment);

        input_comment_dialog_container = (LinearLayout) findViewById(R.id.input_comment_dialog_container);
        input = (EditText) findViewById(R.id.input_comment);
        btn = (TextView) findViewById(R.id.btn_publish_comment);

        // The hint can only be applied here, after setContentView has created the EditText.
        input.setHint(hint);

        setCancelable(true);

        input_comment_dialog_container.setOnClickListener(this);
        btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.input_comment_dialog_container:
                dismiss();
                if (listener != null) {
                    listener.onDismiss();
                }
                break;
            case R.id.btn_publish_comment:
                // dismiss runs before the callback, but the views are still alive, so the listener
                // can read the typed text.
                dismiss();
                if (listener != null) {
                    listener.onClickPublish(this, input, btn);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        // The 300 ms delay reads the position after the dialog window has been shown. The Handler
        // binds to the calling thread's Looper, so show must be called from such a thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // coord[0] receives the x and coord[1] the y of the input container, in screen
                    // pixels.
                    int[] coord = new int[2];
                    findViewById(R.id.input_comment_container).getLocationOnScreen(coord);
                    listener.onShow(coord);
                }
            }
        }, 300L);
    }

    public interface CommentDialogListener {
        void onShow(int []coord);
        void onDismiss();
        void onClickPublish(Dialog dialog, EditText input, TextView btn);
    }
}
