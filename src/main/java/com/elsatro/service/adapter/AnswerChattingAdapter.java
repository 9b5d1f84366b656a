/*
 * Renders a chat-style list of CommentsBean items in six row layouts and plays voice items through
 * one shared MediaPlayer. The layout depends on the content type (text, voice, image) and on
 * whether the item's louzhu flag equals the flag given to the constructor. makeView asks
 * getItemViewType for the layout and hands the row to handText, handVoice or handImage. A click on
 * a voice row leads to playVoice. The player, autoPlay and mVoiceAnimation are shared by all rows,
 * so only one clip loads or plays at a time until it completes, fails or stopPlay resets it.
 * setQueueMessage marks a pending upload that drives the spinning sending indicators, and
 * setAudioPlayByEarPhone picks the stream that the next playVoice uses.
 */
package com.elsatro.service.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zensaro.android.uikit.chatting.utils.IdHelper;

import com.elsatro.service.R;
import com.elsatro.service.base.HBSBaseAdapter;
import com.elsatro.service.bean.CommentsBean;
import com.elsatro.service.utils.ImageUtil;
import com.elsatro.service.utils.LogUtils;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.preview.ImagePreviewActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AnswerChattingAdapter extends HBSBaseAdapter<CommentsBean> {

    /**
     * One player serves every row. Each playVoice call resets it and loads a new source, so
     * starting a clip discards whatever was loaded before.
     */
    private final MediaPlayer mp = new MediaPlayer();
    /**
     * True from the moment playVoice starts loading a clip until completion, an error, a caught
     * exception or stopPlay. While it is true, further playVoice calls return at once, so tapping
     * another voice row does nothing until the current clip ends.
     */
    private boolean autoPlay = false;
    private String sendId = "";
    private float mDensity;
    /**
     * Loaded once in the constructor and shared by every visible sending indicator.
     */
    private Animation mSendingAnim;
    /**
     * The message still being uploaded, set through setQueueMessage. Null means nothing is
     * pending, and every voice or image row then hides its indicator.
     */
    private CommentsBean queseMessage;
    /**
     * Written by setAudioPlayByEarPhone and read by playVoice: true selects STREAM_VOICE_CALL,
     * false selects STREAM_MUSIC.
     */
    private boolean mIsEarPhoneOn;
    /**
     * The background drawable of the voice icon for the clip now loaded. onPrepared starts it, and
     * completion or stopPlay stops it.
     */
    private AnimationDrawable mVoiceAnimation;
    /**
     * Compared with each item's louzhu field. When they are equal the item gets type 1, 3 or 5
     * (the right/send layouts); otherwise it gets 0, 2 or 4.
     */
    private boolean isloZhu;

    public AnswerChattingAdapter(Context mContext, List<CommentsBean> mList, boolean isloZhu) {
        super(mContext, mList);
        this.isloZhu = isloZhu;
        LogUtils.info("fanbo", "islozhu" + isloZhu);
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        if (audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(true);
        } else {
            audioManager.setSpeakerphoneOn(false);
        }
        // This is only the initial stream, because playVoice sets the stream again for every clip.
        mp.setAudioStreamType(AudioManager.STREAM_RING);
        // Clearing autoPlay keeps a failed clip from blocking later taps. Returning false makes
        // MediaPlayer also invoke the completion listener, which resets the player.
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                autoPlay = false;
                return false;
            }
        });
        // The context must be an Activity, because the unchecked cast below throws
        // ClassCastException for any other Context.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        mDensity = dm.density;

        // The animation resource is resolved by name. A linear interpolator makes the rotation
        // spin at constant speed instead of easing in and out.
        mSendingAnim = AnimationUtils.loadAnimation(mContext, IdHelper.getAnim(mContext, "jmui_rotate"));
        LinearInterpolator lin = new LinearInterpolator();
        mSendingAnim.setInterpolator(lin);

    }


    /**
     * Stores the pending message and redraws so the indicators update. Passing null, or a message
     * whose isUpload is true, hides the indicators on the next draw.
     */
    public void setQueueMessage(CommentsBean queueMessage) {
        this.queseMessage = queueMessage;
        notifyDataSetChanged();
    }

    /**
     * state为0时使用扬声器播放，否则使用听筒播放。
     */
    public void setAudioPlayByEarPhone(int state) {

        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // The volume is read before the mode switch so the earpiece branch can write the same
        // level back.
        int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

        // Both branches switch to in-call mode. For example, state 0 turns the speaker on and
        // raises the call stream to its maximum, while state 1 (or any non-zero value) routes to
        // the earpiece and restores the saved level. Flag 0 shows no volume UI.
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        if (state == 0) {
            mIsEarPhoneOn = false;
            audioManager.setSpeakerphoneOn(true);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
            Log.i("fanbo", "set SpeakerphoneOn true!");
        } else {
            mIsEarPhoneOn = true;
            audioManager.setSpeakerphoneOn(false);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currVolume, 0);
            Log.i("fanbo", "set SpeakerphoneOn false!");
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType can return, which is 0 to 5.
        return 6;
    }

    public void stopPlay() {
        // autoPlay also covers a clip still preparing, which onPrepared would start after this;
        // reset drops it in any state.
        if (mp != null && (autoPlay || mp.isPlaying())) {
            mp.reset();
            if (mVoiceAnimation != null) mVoiceAnimation.stop();
            autoPlay = false;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 0 is the fallback for text items whose louzhu differs and for any contentType other than
        // text, voice or image. For example, a voice item with a matching flag gives 3, and an
        // image item with a differing flag gives 4. contentType must not be null, since equals is
        // called on it.
        int type = 0;
        CommentsBean commentsBean = mList.get(position);
        if (commentsBean.contentType.equals("text")) {
            if (commentsBean.louzhu == isloZhu) {
                type = 1;
            }
        } else if (commentsBean.contentType.equals("voice")) {
            if (commentsBean.louzhu == isloZhu) {
                type = 3;
            } else {
                type = 2;
            }

        } else if (commentsBean.contentType.equals("image")) {
            if (commentsBean.louzhu == isloZhu) {
                type = 5;
            } else {
                type = 4;
            }
        }
        return type;
    }

    /**
     * Returns immediately while autoPlay is set. Otherwise it claims the player, swaps the
     * animation to the tapped row's icon, loads url asynchronously and lets the listeners start
     * and finish playback.
     */
    private void playVoice(final CommentsBean commentsBean, String url, final TextView textView, final ImageView imageView) {
        if (!autoPlay) {
            autoPlay = true;
            try {
                // Stops and drops the previous row's animation before this row's animation is
                // taken over.
                if (mVoiceAnimation != null) {
                    mVoiceAnimation.stop();
                    mVoiceAnimation = null;
                }
                // A clip that is still sounding is stopped, and the tapped row's icon is set to
                // its idle frame (send or receive, by side).
                if (mp.isPlaying()) {
                    mp.stop();
                    if (commentsBean.louzhu == isloZhu) {
                        imageView.setImageResource(com.elsatro.service.ui2.view.IdHelper.getDrawable(mContext, "jmui_send_3"));
                    } else {
                        imageView.setImageResource(com.elsatro.service.ui2.view.IdHelper.getDrawable(mContext, "jmui_receive_3"));
                    }
                }
                // The voice icon's background must be an AnimationDrawable. Any other drawable
                // throws ClassCastException here, which the catch below turns into a logged
                // failure with autoPlay cleared.
                mVoiceAnimation = (AnimationDrawable) imageView.getBackground();
                // reset returns the player to the idle state, which is the only state in which
                // setDataSource is allowed, whatever the previous clip left behind.
                mp.reset();
                mp.setDataSource(url);
                if (mIsEarPhoneOn) {
                    mp.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                } else {
                    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                }
                // The prepared listener is attached before prepareAsync so its callback cannot be
                // missed. Preparation runs off the calling thread, and animation and playback then
                // start together.
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        mVoiceAnimation.start();
                        player.start();
                    }
                });
                mp.prepareAsync();
                // On completion the animation stops and the idle frame is restored. The player is
                // then reset and autoPlay cleared, which is what lets the next tap play.
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mVoiceAnimation.stop();
                        if (commentsBean.louzhu == isloZhu) {
                            imageView.setImageResource(com.elsatro.service.ui2.view.IdHelper.getDrawable(mContext, "jmui_send_3"));
                        } else {
                            imageView.setImageResource(com.elsatro.service.ui2.view.IdHelper.getDrawable(mContext, "jmui_receive_3"));
                        }
                        mp.reset();
                        autoPlay = false;
                    }
                });
            } catch (Exception e) {
                Log.e("fanbo", "playVoice failed", e);
                autoPlay = false;
            }
        }
    }

    @Override
    protected View makeView(int position, View convertView, ViewGroup parent) {
        // ListView keeps a separate recycle pool for each view type, so a non-null convertView
        // always comes from the layout inflated for this same case.
        int itemType = getItemViewType(position);
        final CommentsBean commentsBean = mList.get(position);
        LogUtils.info("fanbo", "itemType" + itemType + "commentsBean.contentType" + commentsBean.contentType);
        switch (itemType) {
            // Text rows use layouts that must provide civ_img and tv_content for handText.
            case 0:
                if (convertView == null) convertView = View.inflate(mContext, R.layout.item_revice_image_left, null);
                handText(convertView, commentsBean);
                break;
            case 1:
                if (convertView == null) convertView = View.inflate(mContext, R.layout.item_revice_image_right, null);
                handText(convertView, commentsBean);
                break;
            case 2:
                if (convertView == null)
                    convertView = View.inflate(mContext, R.layout.chat_item_receive_voice_left, null);
                handVoice(convertView, commentsBean);
                break;
            case 3:
                if (convertView == null) convertView = View.inflate(mContext, R.layout.chat_item_send_voice_right, null);
                handVoice(convertView, commentsBean);
                break;
            case 4:
                if (convertView == null)
                    convertView = View.inflate(mContext, R.layout.chat_item_receive_image_left, null);
                handImage(convertView, commentsBean);
                break;
            case 5:
                if (convertView == null)
                    convertView = View.inflate(mContext, R.layout.chat_item_send_image_right, null);
                handImage(convertView, commentsBean);
                break;
        }
        return convertView;
    }

    private void handImage(View convertView, final CommentsBean commentsBean) {
        ImageView jmui_avatar_iv = getViewById(convertView, R.id.jmui_avatar_iv);
        ImageView jmui_picture_iv = getViewById(convertView, R.id.jmui_picture_iv);
        ImageView jmui_sending_iv = getViewById(convertView, R.id.jmui_sending_iv);
        // Only layouts that contain jmui_sending_iv show upload progress. The spinner is shown
        // only when this item is not uploaded and the queued message is an image with isUpload
        // still false. Every other case marks the item uploaded, so later redraws take the first
        // branch.
        if (jmui_sending_iv != null) {
            if (commentsBean.isUpload) {
                jmui_sending_iv.clearAnimation();
                jmui_sending_iv.setVisibility(View.GONE);
                commentsBean.isUpload = true;
            } else if (queseMessage == null || queseMessage.isUpload || !queseMessage.contentType.equals("image")) {
                jmui_sending_iv.setVisibility(View.GONE);
                commentsBean.isUpload = true;
            } else {
                jmui_sending_iv.setVisibility(View.VISIBLE);
                jmui_sending_iv.startAnimation(mSendingAnim);
            }
        }
        // When there is no creator, an empty string is passed so ImageUtil still updates the
        // recycled avatar view.
        if (commentsBean.createUser != null) {
            ImageUtil.displayImage(mContext, commentsBean.createUser.avatar, jmui_avatar_iv);
        } else {
            ImageUtil.displayImage(mContext, "", jmui_avatar_iv);
        }

        // description holds the picture location. An http or https address is loaded as a URL;
        // anything else is treated as a local file path, with ic_default_image passed for both
        // drawable arguments.
        if (commentsBean.description.contains("http://") || commentsBean.description.contains("https://")) {
            ImageUtil.displayImage(mContext, commentsBean.description, jmui_picture_iv);
        } else {
            ImageUtil.displayImage(mContext, new File(commentsBean.description), R.drawable.ic_default_image, R.drawable.ic_default_image, jmui_picture_iv, 0, 0);
        }

        // A tap opens ImagePreviewActivity with a one-element list whose three URL fields are all
        // description, starting at item 0.
        jmui_picture_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ImageInfo> imageInfo = new ArrayList<>();
                ImageInfo imageInfo1 = new ImageInfo();
                imageInfo1.bigImageUrl = commentsBean.description;
                imageInfo1.url = commentsBean.description;
                imageInfo1.thumbnailUrl = commentsBean.description;
                imageInfo.add(imageInfo1);

                Intent intent = new Intent(mContext, ImagePreviewActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("IMAGE_INFO", (Serializable) imageInfo);
                b.putInt("CURRENT_ITEM", 0);
                intent.putExtras(b);
                mContext.startActivity(intent);
            }
        });
    }

    private void handVoice(View convertView, final CommentsBean commentsBean) {
        ImageView civ_img = getViewById(convertView, R.id.jmui_avatar_iv);
        final TextView jmui_voice_length_tv = getViewById(convertView, R.id.jmui_voice_length_tv);
        final TextView jmui_msg_content = getViewById(convertView, R.id.jmui_msg_content);
        final ImageView jmui_voice_iv = getViewById(convertView, R.id.jmui_voice_iv);
        ImageView jmui_sending_iv = getViewById(convertView, R.id.jmui_sending_iv);
        ImageView jmui_read_status_iv = getViewById(convertView, R.id.jmui_read_status_iv);

        // Same indicator rule as handImage, but the spinner depends on a queued voice message
        // instead of an image.
        if (jmui_sending_iv != null) {
            if (commentsBean.isUpload) {
                jmui_sending_iv.setVisibility(View.GONE);
                jmui_sending_iv.clearAnimation();
                commentsBean.isUpload = true;
            } else if (queseMessage == null || queseMessage.isUpload || !queseMessage.contentType.equals("voice")) {
                jmui_sending_iv.setVisibility(View.GONE);
                commentsBean.isUpload = true;
            } else {
                jmui_sending_iv.setVisibility(View.VISIBLE);
                jmui_sending_iv.startAnimation(mSendingAnim);
            }
        }
        // The read-status icon is hidden on every voice row.
        if (jmui_read_status_iv != null) jmui_read_status_iv.setVisibility(View.GONE);
        if (commentsBean.createUser != null) {
            ImageUtil.displayImage(mContext, commentsBean.createUser.avatar, civ_img);
        } else {
            ImageUtil.displayImage(mContext, "", civ_img);
        }
        // voiceTime is divided by 1000 with integer division, so 4500 is displayed as 4 followed
        // by a double-quote mark.
        long time = commentsBean.voiceTime;
        jmui_voice_length_tv.setText(time / 1000 + "\"");

        // Tapping the bubble plays this row's description as the audio URL, using this row's voice
        // icon for the animation.
        jmui_msg_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice(commentsBean, commentsBean.description, jmui_msg_content, jmui_voice_iv);
            }
        });
    }

    /**
     * Used for both text layouts, which need civ_img and tv_content. A null creator is handled the
     * same way as in the other row binders.
     */
    private void handText(View convertView, final CommentsBean commentsBean) {
        ImageView civ_img = getViewById(convertView, R.id.civ_img);
        TextView tv_content = getViewById(convertView, R.id.tv_content);
        if (commentsBean.createUser != null) {
            ImageUtil.displayImage(mContext, commentsBean.createUser.avatar, civ_img);
        } else {
            ImageUtil.displayImage(mContext, "", civ_img);
        }
        tv_content.setText(commentsBean.description);
    }
}
