/*
 * Shows the chat thread under one answer to a requirement and lets the user post text, voice or
 * image messages to it, or, in answer mode, post a new answer and close. The intent's "type" picks
 * the mode: 1 loads the thread page by page through the inherited pageNum, and 0 only posts
 * through addAnswer. Voice and image messages are uploaded first by FileUploadManager, and its
 * callback then posts the returned URL as the message body. Each outgoing thread message first
 * becomes a local placeholder in both mlistComment and queueList, and each confirmed post retires
 * the head of that queue. Push events delivered through EventBus reload the thread from page 1.
 */
package com.elsatro.service.ui2.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.zensaro.android.uikit.chatting.RecordVoiceButton;

import com.elsatro.service.R;
import com.elsatro.service.adapter.AnswerChattingAdapter;
import com.elsatro.service.base.AppException;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.CommentsBean;
import com.elsatro.service.bean.JpushBean;
import com.elsatro.service.bean.RequirementBean;
import com.elsatro.service.bean.UploadFileBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.bean.entity.CommentsEntity;
import com.elsatro.service.entengine.FileUploadManager;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.BitmapLoader;
import com.elsatro.service.utils.BitmapUtils;
import com.elsatro.service.utils.FileUtils;
import com.elsatro.service.utils.LogUtils;
import com.elsatro.service.utils.PromptManager;
import com.elsatro.service.widget.GalleryFinal.GalleryConfig;
import com.elsatro.service.widget.SimpleHUD;
import com.loopj.android.http.RequestParams;
import com.moor.imkf.eventbus.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Implements the voice button's finish callback (onfinsh) and the gallery result callback
 * (onHanlderSuccess and onHanlderFailure); both start an upload whose result comes back to
 * onSuccess(boolean, String[], String[]).
 */
public class AnswerChattingActivity extends ElsaTroBaseActivity implements RecordVoiceButton.OnFinshLister, GalleryFinal.OnHanlderResultCallback {
    private ListView lv_message;
    private EditText et_content;
    private TextView tv_send;
    private RequirementBean requirementBean;
    private CommentsBean commentsBean;
    private InputMethodManager mImm;
    private LinearLayout input_comment_container;
    private RecordVoiceButton mVoiceBtn;
    private ImageView jmui_pick_from_camera_btn;
    private ImageView jmui_pick_from_local_btn;
    private LinearLayout layout_voice;
    private ImageButton jmui_switch_voice_ib;
    private TableLayout jmui_more_menu_tl;
    private ImageView iv_key_add;
    private ImageView iv_add;
    private ImageView iv_keyboard;
    // 当前消息的计数id，用于update消息的发送状态
    private int messageTempId;
    /**
     * Request codes handed to JSONHttpResponseHandler; they come back as `what` in onSuccess and
     * onFail to tell which request finished.
     */
    private final int ADDANSWER = 1;
    private final int COMMENT = 2;
    private final int CHATTING_MESSAGE = 3;
    /**
     * List shared with the adapter, oldest message first; older pages are inserted at index 0 and
     * new placeholders are appended at the end.
     */
    private List<CommentsBean> mlistComment;
    private AnswerChattingAdapter mAdapter;
    /**
     * Placeholders not yet confirmed by the server, in send order; each COMMENT success is applied
     * to the head of this queue.
     */
    private Queue<CommentsBean> queueList;
    private LinearLayout layout_content;
    /**
     * 0 means answer mode and 1 means thread mode, read from the intent bundle.
     */
    private int type;
    /**
     * Milliseconds from MediaPlayer.getDuration; it stays 0 until a recording finishes and is then
     * sent as voiceTime with every later post, text included.
     */
    private int time; // 音频时长
    private PtrClassicFrameLayout ptrframelayout;
    private MyReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anser_chatting);
        // Registration is paired with the unregister in onDestroy so push events stop once the
        // activity is gone.
        EventBus.getDefault().register(this);
        queueList = new LinkedList<>();
        mlistComment = new ArrayList<>();
        mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        setTitle("应答");
        // The launching intent must carry a "bundle" extra; thread mode also needs a commentsBean
        // in it, because its id keys every list request and comment post.
        type = getIntent().getBundleExtra("bundle").getInt("type");
        requirementBean = (RequirementBean) getIntent().getBundleExtra("bundle").getSerializable("RequirementBean");
        commentsBean = (CommentsBean) getIntent().getBundleExtra("bundle").getSerializable("commentsBean");
        // requirementBean must already be read here, because initView builds the adapter from
        // requirementBean.isLouzhu.
        initView();
        initReceiver();
        // Only thread mode fetches messages; answer mode starts with an empty list.
        if (type == 1) {
            setLoadViewHelper(layout_content);
            showLoading();
            getCommentList();
        }
        isHiddenRightView(false);
        // The right menu button starts selected, and its selected state is sent as the "only" flag
        // when an answer is posted.
        btn_rightmenu.setSelected(true);
        btn_rightmenu.setOnClickListener(this);
        UserBean mUserBean = (UserBean) ACache.get(this).getAsObject("userBean");
        // Accounts whose role is "USER" get no input bar; a later list load can still show it
        // again.
        if (mUserBean != null && mUserBean.role.equals("USER")) {
            input_comment_container.setVisibility(View.GONE);
        }
    }

    /**
     * Called on the main thread for each posted JpushBean; a new message or reply resets paging to
     * page 1, so the next successful load replaces the whole list, and it clears the pending
     * queue.
     */
    public void onEventMainThread(JpushBean event) {
        if (event.type.equals("MESSAGE") || event.type.equals("REQUIREMENT_REPLY")) {
            pageNum = 1;
            queueList.clear();
            getCommentList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Voice playback is stopped before teardown so audio does not keep playing after the
        // screen closes.
        mAdapter.stopPlay();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_rightmenu:
                btn_rightmenu.setSelected(btn_rightmenu.isSelected() ? false : true);
                break;
            case R.id.iv_keyboard:
                layout_voice.setVisibility(View.GONE);
                input_comment_container.setVisibility(View.VISIBLE);
                mImm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
                break;
            case R.id.iv_key_add:
            case R.id.iv_add:
                jmui_more_menu_tl.setVisibility(View.VISIBLE);
                mImm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
                break;
            case R.id.jmui_switch_voice_ib:
                layout_voice.setVisibility(View.VISIBLE);
                input_comment_container.setVisibility(View.GONE);
                mImm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
                break;
            case R.id.tv_send:
                // The emptiness check uses trimmed text, but the untrimmed text is what gets sent.
                if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
                    PromptManager.showToast(this, "请输入内容");
                } else {
                    // In answer mode a loading HUD covers the screen until the answer succeeds and
                    // the activity finishes. In thread mode the placeholder is queued before the
                    // request, so the queue head exists when the COMMENT result arrives.
                    if (type == 0) {
                        SimpleHUD.showLoadingMessage(this, true);
                        addAnswer("text", et_content.getText().toString());
                    } else {
                        createTempMessage("text", et_content.getText().toString());
                        addCreateComment("text", et_content.getText().toString());
                    }
                    et_content.setText("");
                }
                break;
            case R.id.jmui_pick_from_local_btn:
                // The chosen photo comes back through onHanlderSuccess or onHanlderFailure.
                GalleryConfig.openGallery(1, this);
                mImm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
                jmui_more_menu_tl.setVisibility(View.GONE);
                break;
            case R.id.jmui_pick_from_camera_btn:
                GalleryConfig.openCamera(this);
                mImm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
                jmui_more_menu_tl.setVisibility(View.GONE);
                break;

            default:
                break;
        }

    }

    private void initView() {
        ptrframelayout = findViewById(R.id.ptrframelayout);
        jmui_pick_from_local_btn = findViewById(R.id.jmui_pick_from_local_btn);
        jmui_pick_from_camera_btn = findViewById(R.id.jmui_pick_from_camera_btn);
        iv_key_add = findViewById(R.id.iv_key_add);
        iv_add = findViewById(R.id.iv_add);
        jmui_more_menu_tl = (TableLayout) findViewById(R.id.jmui_more_menu_tl);
        iv_keyboard = (ImageView) findViewById(R.id.iv_keyboard);
        mVoiceBtn = (RecordVoiceButton) findViewById(R.id.jmui_voice_btn);
        jmui_switch_voice_ib = (ImageButton) findViewById(R.id.jmui_switch_voice_ib);
        layout_voice = (LinearLayout) findViewById(R.id.layout_voice);
        input_comment_container = (LinearLayout) findViewById(R.id.input_comment_container);
        layout_content = (LinearLayout) findViewById(R.id.layout_content);
        lv_message = (ListView) findViewById(R.id.lv_message);
        et_content = (EditText) findViewById(R.id.et_content);
        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_send.setOnClickListener(this);
        jmui_switch_voice_ib.setOnClickListener(this);
        mVoiceBtn.setOnFinshLister(this);
        iv_keyboard.setOnClickListener(this);
        iv_key_add.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        jmui_pick_from_local_btn.setOnClickListener(this);
        jmui_pick_from_camera_btn.setOnClickListener(this);
        mAdapter = new AnswerChattingAdapter(this, mlistComment, requirementBean.isLouzhu(this));
        lv_message.setAdapter(mAdapter);
        // Load-more at the bottom is disabled because checkCanDoLoadMore returns false. Pulling
        // down requests the next older page, using the current pageNum.
        ptrframelayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {

            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                return false;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getCommentList();
            }
        });
        // Any touch on the list closes the more menu; returning false lets the list still scroll
        // and handle clicks.
        lv_message.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                jmui_more_menu_tl.setVisibility(View.GONE);
                return false;
            }

        });
    }

    /**
     * Headset plug broadcasts let the adapter switch voice playback between earpiece and speaker;
     * the receiver is unregistered in onDestroy.
     */
    private void initReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        registerReceiver(mReceiver, intentFilter);
    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals(AudioManager.ACTION_HEADSET_PLUG)) {
                // The platform "state" extra is 0 when the headset is unplugged and 1 when it is
                // plugged in; 0 is used if the extra is missing.
                mAdapter.setAudioPlayByEarPhone(intent.getIntExtra("state", 0));
            }
        }
    }

    /**
     * Posts a new answer to the requirement; content is either the typed text or an uploaded file
     * URL, and type is "text", "voice" or "image".
     */
    private void addAnswer(String type, String content) {
        RequestParams params = new RequestParams();
        params.add("requirementId", "" + requirementBean.id);
        params.add("description", content);
        params.add("contentType", type);
        params.put("only", btn_rightmenu.isSelected());
        params.put("voiceTime", time);
        HttpClients.getInstance(this).addAnswer(params, new JSONHttpResponseHandler<BaseBean>(this, BaseBean.class, ADDANSWER));
    }

    /**
     * Posts a message into the thread of commentsBean; it is only reached in thread mode, where
     * commentsBean is present.
     */
    private void addCreateComment(String type, String content) {
        RequestParams params = new RequestParams();
        params.add("requirementReplyId", commentsBean.id);
        params.add("description", content);
        params.add("contentType", type);
        params.put("voiceTime", time);
        HttpClients.getInstance(this).addCreateComment(params, new JSONHttpResponseHandler<BaseBean>(this, BaseBean.class, COMMENT));
    }

    /**
     * pageNum null means the server reported no further page, and answer mode (type 0) has no
     * commentsBean and so no thread, so only the refresh spinner is stopped.
     */
    private void getCommentList() {
        if (type == 1 && pageNum != null) {
            RequestParams params = new RequestParams();
            params.put("replyId", commentsBean.id);
            params.put("page", pageNum);
            try {
                // Pages after the first also send the createTime of the oldest loaded message as
                // an anchor; any exception here, such as an empty list, is swallowed and the
                // request goes without lastTime.
                if (pageNum != 1) {
                    params.put("lastTime", mlistComment.get(0).createTime);
                }
            } catch (Exception e) {

            }
            HttpClients.getInstance(this).getAnserCommentList(params, new JSONHttpResponseHandler<CommentsEntity>(this, CommentsEntity.class, CHATTING_MESSAGE));
        } else {
            ptrframelayout.refreshComplete();
        }
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        if (what == ADDANSWER) {
            PromptManager.showToast(this, "应答成功");
            // RESULT_OK lets the caller know a new answer was created before this screen closes.
            setResult(RESULT_OK);
            et_content.setText("");
            finish();
        } else if (what == COMMENT) {
            et_content.setText("");
            // The confirmed post is taken to be the oldest pending one. It is marked uploaded and
            // passed to the adapter, then the next pending placeholder, if any, becomes the
            // adapter's current queue message. With an empty queue the adapter gets null.
            if (!queueList.isEmpty() && queueList.size() > 0) {
                CommentsBean commentsBean = queueList.element();
                commentsBean.isUpload = true;
                mAdapter.setQueueMessage(commentsBean);
                queueList.poll();
                if (!queueList.isEmpty()) {
                    mAdapter.setQueueMessage(queueList.element());
                }
            } else {
                mAdapter.setQueueMessage(null);
            }
        } else if (what == CHATTING_MESSAGE) {
            ptrframelayout.refreshComplete();
            CommentsEntity entity = (CommentsEntity) bean;
            if (entity != null) {
                List<CommentsBean> messageBeanList = entity.results;
                // The page is reversed and then inserted at the top, so a page received as [c, b,
                // a] ends up as a, b, c ahead of the messages already loaded.
                Collections.reverse(messageBeanList);
                // Page 1 replaces the list and scrolls to the newest message; older pages keep the
                // current scroll position.
                if (pageNum != null && pageNum == 1) {
                    mlistComment.clear();
                }
                mlistComment.addAll(0, messageBeanList);
                mAdapter.notifyDataSetChanged();
                if (pageNum != null && pageNum == 1) {
                    lv_message.setSelection(lv_message.getCount() - 1);
                }
                // Input bar rules run in order, so the last match wins. The bar is hidden when the
                // current user has no message in the thread, shown again for the louzhu unless the
                // voice panel is open, and hidden in every case when status is 2 or 4 or the
                // requirement has expired. For example, a louzhu viewing a status 4 requirement
                // ends with the bar hidden.
                UserBean userBean = (UserBean) ACache.get(this).getAsObject("userBean");
                boolean isActivity = false;
                for (CommentsBean commentsBean : mlistComment) {
                    if (userBean.id.equals(commentsBean.createUser.id)) {
                        isActivity = true;
                    }
                }
                if (!isActivity) {
                    input_comment_container.setVisibility(View.GONE);
                }
                if (requirementBean.isLouzhu(this) && layout_voice.getVisibility() == View.GONE) {
                    input_comment_container.setVisibility(View.VISIBLE);
                }
                if (requirementBean.status == 2 || requirementBean.status == 4 || requirementBean.expired) {
                    input_comment_container.setVisibility(View.GONE);
                }
                // The server's next page number replaces pageNum; null makes getCommentList only
                // stop the refresh spinner.
                pageNum = entity.next;
            }
        }
    }

    @Override
    public void onFail(int what, int status, String responeString, AppException ex) {
        super.onFail(what, status, responeString, ex);
        // Only list loads get an error view with retry; failures of other requests go to the base
        // class alone.
        if (what == CHATTING_MESSAGE) {
            ptrframelayout.refreshComplete();
            showError(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getCommentList();
                }
            });
        }
    }

    @Override
    public void onfinsh(File file) {
        // The recording is opened once just to read its length in milliseconds, then released.
        MediaPlayer player = MediaPlayer.create(this, Uri.fromFile(file));
        time = player.getDuration();
        player.release();
        List<UploadFileBean> list_uploadFileBean = new ArrayList<>();
        try {
            // The whole voice file is read into memory and uploaded to the voice upload-token
            // endpoint. If reading fails, the method returns before any placeholder is created.
            UploadFileBean uploadFileBean = new UploadFileBean(file.getAbsolutePath(), FileUtils.toByteArray3(file.getAbsolutePath()));
            list_uploadFileBean.add(uploadFileBean);
            FileUploadManager fileUPloadManager = new FileUploadManager(this, HttpClients.getBaseUrl(this) + "cdn/requirementv/uploadToken", list_uploadFileBean, this);
            fileUPloadManager.startUploadFile();

        } catch (IOException e) {
            SimpleHUD.dismiss();
            PromptManager.showToast(this, "上传文件失败");
            e.printStackTrace();
            return;
        }
        // The voice placeholder is shown with the local file path until the uploaded URL is
        // posted.
        createTempMessage("voice", file.getAbsolutePath());
    }

    /**
     * Builds a local placeholder message from the cached user. Its id comes from the messageTempId
     * counter rather than from the server, so placeholders sent in sequence get ids "1", "2" and
     * so on. It is appended to both the queue and the list, made the adapter's current queue
     * message, and scrolled into view.
     */
    private CommentsBean createTempMessage(String contentType, String content) {
        messageTempId++;
        CommentsBean comment = new CommentsBean();
        comment.description = content;
        UserBean userBean = (UserBean) ACache.get(this).getAsObject("userBean");
        comment.createUser = userBean;
        comment.contentType = contentType;
        comment.isUpload = false;
        comment.id = messageTempId + "";
        comment.voiceTime = time;
        comment.louzhu = requirementBean.isLouzhu(this);
        queueList.add(comment);
        mlistComment.add(comment);
        mAdapter.setQueueMessage(comment);
        lv_message.setSelection(lv_message.getCount() - 1);
        LogUtils.info("fanbo", "queueList00--" + queueList.size());
        return comment;
    }

    @Override
    public void onSuccess(boolean isSucc, String[] uploadSuccessedAddress, String[] uploadFailedAddress) {
        super.onSuccess(isSucc, uploadSuccessedAddress, uploadFailedAddress);
        if (isSucc) {
            LogUtils.info("fanbo", "上传完成" + uploadSuccessedAddress[0]);
            String url = uploadSuccessedAddress[0];
            String uploadType = "";
            // The content type is read from the URL path. A URL containing "requirement/voice" is
            // posted as "voice", one containing "requirement/picture" as "image", and any other
            // URL with an empty content type.
            if (url.contains("requirement/voice")) {
                uploadType = "voice";
            } else if (url.contains("requirement/picture")) {
                uploadType = "image";
            }
            LogUtils.info("fanbo", "queueList" + queueList.size());
            if (type == 0) {
                addAnswer(uploadType, url);
            } else {
                addCreateComment(uploadType, url);
            }
        } else {
            // The oldest pending image or voice placeholder will not be posted, so it is dropped.
            for (CommentsBean pending : queueList) {
                // Text placeholders never go through an upload, so they are skipped. Removing
                // during the for-each works only because the loop breaks right after the removal.
                if (!"text".equals(pending.contentType)) {
                    queueList.remove(pending);
                    mlistComment.remove(pending);
                    break;
                }
            }
            // peek returns null on an empty queue, which clears the adapter's current queue
            // message.
            mAdapter.setQueueMessage(queueList.peek());
            mAdapter.notifyDataSetChanged();
            PromptManager.showToast(this, "发送失败");
        }
    }

    @Override
    public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
        // Only the first selected photo is used; its placeholder is queued before the image is
        // decoded and uploaded.
        String uploadUrl = resultList.get(0).getPhotoPath();
        createTempMessage("image", uploadUrl);
        byte[] data;
        List<UploadFileBean> list_uploadFileBean = new ArrayList<>();
        // The image is decoded to a bitmap and re-encoded to bytes before being uploaded to the
        // picture upload-token endpoint.
        data = BitmapUtils.Bitmap2Bytes(BitmapLoader.getBitmapFromFileDefalut(uploadUrl));
        UploadFileBean uploadFileBean = new UploadFileBean(uploadUrl, data);
        list_uploadFileBean.add(uploadFileBean);
        FileUploadManager fileUPloadManager = new FileUploadManager(this, HttpClients.getBaseUrl(this) + "cdn/requirementp/uploadToken", list_uploadFileBean, this);
        fileUPloadManager.startUploadFile();
    }

    @Override
    public void onHanlderFailure(int requestCode, String errorMsg) {
        SimpleHUD.dismiss();
        PromptManager.showToast(this, "发送失败");
    }
}
