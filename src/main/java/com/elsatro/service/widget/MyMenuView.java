/*
 * A menu overlay that animates two buttons outward from their layout position when it appears.
 * Tapping the close icon animates them back and dismisses the dialog that holds it. initView
 * inflates the layout and posts open(), because open() works out its offsets from the buttons'
 * measured size. open() and close() share the isClose flag, which onClick reads to pick the next
 * animation, and they switch the buttons' enabled state around each animation. Taps on the two
 * buttons go to whatever listener is passed to setOnClickListener, while this class handles the
 * close icon itself.
 */
package com.elsatro.service.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elsatro.service.R;
import com.elsatro.service.utils.DensityUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class MyMenuView extends FrameLayout implements View.OnClickListener {

    /**
     * 时间
     */
    private static int TIME = 150;
    /**
     * 宽度
     */
    private int width = 0;
    /**
     * 开始状态 true关闭 false 开启
     */
    private boolean isClose = true;
    /**
     * 移动
     */
    private int MOVE = 100;

    private ImageView iv_close;

    private Button iv_request_image, iv_service_image;
    private OnClickListener onClickListener;
    private static final float INTERPOLATOR_WEIGHT = 3F;
    private Dialog dialog;

    public MyMenuView(Context context) {
        super(context);
        initView();
    }

    public MyMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MyMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with this view as root attaches the layout's children directly to it, so the
        // findViewById lookups below search that inflated content.
        View.inflate(getContext(), R.layout.view_relase_menu, this);
        width = DensityUtil.getWidth(getContext());
        iv_request_image = (Button) findViewById(R.id.iv_request_image);
        iv_service_image = (Button) findViewById(R.id.iv_service_image);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);
        // open() reads the buttons' measured width and height, which are 0 while the constructor
        // runs, so the call is deferred to a later pass of the message queue.
        iv_request_image.post(new Runnable() {
            @Override
            public void run() {
                //进入延迟发送动画
                open();
            }
        });
    }

    /**
     * close() calls dismiss() on this dialog when its animation ends, so the dialog must be set
     * before the close icon is tapped.
     */
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * The listener is not attached to this layout but to the two buttons, so taps on them reach
     * the caller while the close icon stays wired to onClick here.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        iv_request_image.setOnClickListener(onClickListener);
        iv_service_image.setOnClickListener(onClickListener);
    }

    /**
     * 开启动画
     */
    private void open() {
        iv_request_image.setVisibility(VISIBLE);
        iv_service_image.setVisibility(VISIBLE);
        isClose = false;
        // For example, a width of 1080 and a button width of 200 give (540 - 100) / 2 = 220, so
        // the request button moves 220 px right and the service button 220 px left.
        int moveX = (width / 2 - iv_request_image.getWidth() / 2) / 2;
        // Both buttons rise by one full button height; the value is negated below because
        // translationY grows downward.
        int moveY = iv_request_image.getHeight();
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(iv_request_image, "translationX", moveX).setDuration(TIME);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(iv_request_image, "translationY", -moveY).setDuration(TIME);

        ObjectAnimator anim3 = ObjectAnimator.ofFloat(iv_service_image, "translationX", -moveX).setDuration(TIME);
        ObjectAnimator anim4 = ObjectAnimator.ofFloat(iv_service_image, "translationY", -moveY).setDuration(TIME);

        // Scaling from half to full size while moving makes the buttons look as if they grow out
        // of their start point.
        ObjectAnimator anim5 = ObjectAnimator.ofFloat(iv_request_image, "scaleX", 0.5f, 1f).setDuration(TIME);
        ObjectAnimator anim6 = ObjectAnimator.ofFloat(iv_request_image, "scaleY", 0.5f, 1f).setDuration(TIME);

        ObjectAnimator anim7 = ObjectAnimator.ofFloat(iv_service_image, "scaleX", 0.5f, 1f).setDuration(TIME);
        ObjectAnimator anim8 = ObjectAnimator.ofFloat(iv_service_image, "scaleY", 0.5f, 1f).setDuration(TIME);


        ObjectAnimator animM1 = ObjectAnimator.ofFloat(iv_request_image, "translationX", moveX, moveX + MOVE, moveX).setDuration(TIME / 2);
        ObjectAnimator animM2 = ObjectAnimator.ofFloat(iv_request_image, "translationY", -moveY, -moveY - MOVE, -moveY).setDuration(TIME / 2);

        ObjectAnimator animM3 = ObjectAnimator.ofFloat(iv_service_image, "translationX", -moveX, -moveX - MOVE, -moveX).setDuration(TIME / 2);
        ObjectAnimator animM4 = ObjectAnimator.ofFloat(iv_service_image, "translationY", -moveY, -moveY - MOVE, -moveY).setDuration(TIME / 2);

        // Each play(a).with(b) links one animator to the next, so all eight start together and run
        // for TIME side by side.
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(anim1).with(anim2);
        animSet.play(anim2).with(anim3);
        animSet.play(anim3).with(anim4);
        animSet.play(anim4).with(anim5);
        animSet.play(anim5).with(anim6);
        animSet.play(anim6).with(anim7);
        animSet.play(anim7).with(anim8);


        animSet.setInterpolator(new LinearInterpolator());
        animSet.start();
        // The buttons are enabled again only when the open animation ends; close() disables them
        // at its start, so taps during the close animation are ignored.
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                iv_request_image.setEnabled(true);
                iv_service_image.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

    }

    /**
     * 关闭动画
     */
    private void close() {
        // Animates both buttons back to translation 0 and half scale, undoing the moves made by
        // open().
        isClose = true;
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(iv_request_image, "translationX", 0).setDuration(TIME);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(iv_request_image, "translationY", 0).setDuration(TIME);

        ObjectAnimator anim3 = ObjectAnimator.ofFloat(iv_service_image, "translationX", 0).setDuration(TIME);
        ObjectAnimator anim4 = ObjectAnimator.ofFloat(iv_service_image, "translationY", 0).setDuration(TIME);

        ObjectAnimator anim5 = ObjectAnimator.ofFloat(iv_request_image, "scaleX", 1f, 0.5f).setDuration(TIME);
        ObjectAnimator anim6 = ObjectAnimator.ofFloat(iv_request_image, "scaleY", 1f, 0.5f).setDuration(TIME);

        ObjectAnimator anim7 = ObjectAnimator.ofFloat(iv_service_image, "scaleX", 1f, 0.5f).setDuration(TIME);
        ObjectAnimator anim8 = ObjectAnimator.ofFloat(iv_service_image, "scaleY", 1f, 0.5f).setDuration(TIME);
        AnimatorSet animSet = new AnimatorSet();
        // playTogether here has the same effect as the chained play/with calls in open(): all
        // eight animators start at once.
        animSet.playTogether(anim1, anim2, anim3, anim4, anim5, anim6, anim7, anim8);
        animSet.start();
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                iv_request_image.setEnabled(false);
                iv_service_image.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Once the buttons are back in place they are hidden and the dialog holding this
                // view is dismissed; open() makes them visible again if it runs later.
                iv_request_image.setVisibility(GONE);
                iv_service_image.setVisibility(GONE);
                dialog.dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the close icon is registered with this listener, so its id is the only case
            // handled; each tap switches between the open and close animations.
            case R.id.iv_close:
                if (isClose)
                    open();
                else
                    close();
                break;
        }
    }
}
