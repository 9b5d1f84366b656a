/*
 * Hosts two tabs in a FragmentTabHost, tagged "0" for MessageListFragment and "1" for
 * MessageUserListFragment, and switches between them with a RadioGroup. changFramgnet chooses the
 * starting tab from the fragment arguments by checking a radio button. The check listener then
 * calls setCurrentTabByTag. The inflated root view is cached and reused across onCreateView calls.
 */
package com.elsatro.service.ui.messages;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseFragment;

/**
 * 消息
 */
public class MessageFragment extends ElsaTroBaseFragment implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup radiogroup;
    private FragmentTabHost mTabHost;
    private TextView tv_title, btn_leftmenu;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating only once keeps the tab host and its state. The view is detached from any
        // earlier parent before it is returned, since a view cannot be added to a second parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_message, null);
            initView(rootView);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initView(View view) {
        mTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        mTabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);
        mTabHost.addTab(mTabHost.newTabSpec("0").setIndicator("0"), MessageListFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("1").setIndicator("1"), MessageUserListFragment.class, null);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        btn_leftmenu = (TextView) view.findViewById(R.id.btn_leftmenu);
        tv_title.setText("消息");
        btn_leftmenu.setVisibility(View.GONE);
        radiogroup = (RadioGroup) view.findViewById(R.id.radiogroup);
        // The listener is set before changFramgnet, so the initial check also switches the tab.
        radiogroup.setOnCheckedChangeListener(this);
        changFramgnet(getArguments());
    }

    /**
     * 切换页面
     */
    public void changFramgnet(Bundle bundle) {
        // Null arguments, an empty flag or "flag_message" select child 0; "flag_user_message"
        // selects child 1; any other flag leaves the selection unchanged. Both children are cast
        // to RadioButton, so the layout must keep the buttons first in the group.
        if (bundle == null) {
            RadioButton rb = (RadioButton) radiogroup.getChildAt(0);
            rb.setChecked(true);
        } else {
            String key = bundle.getString("flag");
            if (!TextUtils.isEmpty(key)) {
                if (key.equals("flag_message")) {
                    RadioButton rb = (RadioButton) radiogroup.getChildAt(0);
                    rb.setChecked(true);
                } else if (key.equals("flag_user_message")) {
                    RadioButton rb = (RadioButton) radiogroup.getChildAt(1);
                    rb.setChecked(true);
                }
            } else {
                RadioButton rb = (RadioButton) radiogroup.getChildAt(0);
                rb.setChecked(true);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_sys_msg:
                changeFragment("0");
                break;
            case R.id.rb_user_msg:
                changeFragment("1");
                break;
            default:
                break;
        }
    }

    /**
     * The tags must match the ones given to newTabSpec in initView.
     */
    private void changeFragment(String tag) {
        mTabHost.setCurrentTabByTag(tag);
    }
}
