/*
 * Displays one MessageBean taken from the launching intent, showing its createTime formatted as a
 * date and its content as text.
 */
package com.elsatro.service.ui.messages;

import android.os.Bundle;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.MessageBean;
import com.elsatro.service.utils.DateUtil;

/**
 * 消息详情
 */
public class MessageDetailActivity extends ElsaTroBaseActivity {
    private TextView tv_tip, tv_content;
    private MessageBean message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        // The message must be passed in the "bundle" extra under "MESSAGEBENA". Its createTime is
        // shown in the format yyyy-MM-dd HH:mm.
        message = (MessageBean) getIntent().getBundleExtra("bundle").getSerializable(MessageBean.KEY);
        setTitle("阅读信息");
        isHiddenRightView(true);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_tip.setText(DateUtil.longToString(message.createTime, "yyyy-MM-dd HH:mm"));
        // Both views are filled once in onCreate, and nothing here updates them later.
        tv_content.setText(message.content);
    }
}
