/*
 * Push-to-talk button that records microphone audio to an AMR file while pressed. A press starts a
 * MediaRecorder writing a new file under the app's files directory. Releasing inside the button
 * stops it and hands the file to the listener; releasing outside, a cancel, a failed stop or a
 * recording shorter than MIN_TIME deletes the file instead. The button text shows a release hint
 * while recording and is restored afterwards.
 */
package cn.zensaro.android.uikit.chatting;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * 按住说话：按下开始录音，松开结束并交给OnFinshLister；不足1秒或手指滑出按钮则作废
 */
public class RecordVoiceButton extends Button {
    /**
     * Minimum recording length in ms; shorter recordings are discarded.
     */
    private static final long MIN_TIME = 1000;

    public interface OnFinshLister {
        void onfinsh(File file);
    }

    private OnFinshLister mListener;
    private MediaRecorder mRecorder;
    private File mFile;
    private long mStartTime;
    private CharSequence mIdleText;

    public RecordVoiceButton(Context context) {
        super(context);
    }

    public RecordVoiceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFinshLister(OnFinshLister listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecord();
                // DOWN must be consumed to receive the later UP or CANCEL.
                return true;
            case MotionEvent.ACTION_UP:
                // Coordinates are relative to the button, so this tests whether the finger was
                // lifted within its bounds.
                boolean inside = event.getX() >= 0 && event.getX() <= getWidth()
                        && event.getY() >= 0 && event.getY() <= getHeight();
                stopRecord(inside);
                return true;
            case MotionEvent.ACTION_CANCEL:
                stopRecord(false);
                return true;
            default:
                return true;
        }
    }

    private void startRecord() {
        File dir = new File(getContext().getFilesDir(), "voice");
        dir.mkdirs();
        // Named after the current time in ms, so each press gets a new file.
        mFile = new File(dir, System.currentTimeMillis() + ".amr");
        mRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, format, encoder, output file, prepare,
            // start.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
            mStartTime = System.currentTimeMillis();
            // Saved so stopRecord can put the idle label back.
            mIdleText = getText();
            setText("松开 结束");
        } catch (IOException | RuntimeException e) {
            // The recorder is nulled on failure, so the matching stopRecord returns early.
            mRecorder.release();
            mRecorder = null;
            Toast.makeText(getContext(), "无法录音，请检查录音权限", Toast.LENGTH_SHORT).show();
        }
    }

    private void stopRecord(boolean send) {
        if (mRecorder == null) {
            return;
        }
        try {
            // stop() throws when no valid audio was captured, for example on a very short press;
            // the recording is then dropped.
            mRecorder.stop();
        } catch (RuntimeException e) {
            send = false;
        }
        mRecorder.release();
        mRecorder = null;
        setText(mIdleText);
        // Example: released after 600 ms, 600 < 1000, so a toast shows and the file is deleted.
        if (send && System.currentTimeMillis() - mStartTime < MIN_TIME) {
            Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
            send = false;
        }
        // Only a delivered file is kept and passes to the listener; with no listener, or any other
        // outcome, it is deleted.
        if (send && mListener != null) {
            mListener.onfinsh(mFile);
        } else {
            mFile.delete();
        }
    }
}
