/*
 * Shows the success screen after a requirement is released. onCreate reads refId from an optional
 * ServiceOrderBean in the launching bundle and posts a JpushBean of type RELEASE_SUCCFUL on
 * EventBus for any subscribed screens. The three links open the released question, MainActivity
 * with the person flag, or a new release form.
 */
package com.elsatro.service.ui.release;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.JpushBean;
import com.elsatro.service.bean.RequirementBean;
import com.elsatro.service.bean.ServiceOrderBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.ui.MainActivity;
import com.elsatro.service.ui.found.QuestionActivity;
import com.elsatro.service.utils.ACache;
import com.moor.imkf.eventbus.EventBus;

public class ReleaseSuccActivity extends ElsaTroBaseActivity {
    private TextView tv_look, tv_person, tv_releses;

    /**
     * refId of the released order; stays null when no bundle was passed, and tv_look then sends a
     * null id.
     */
    private String id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_releasesucc);
        setTitle("需求发布成功");
        setRightIcon(R.mipmap.icon_close);
        initView();
        isHiddenRightView(true);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if(bundle !=null) {
            ServiceOrderBean orderBean = (ServiceOrderBean) bundle.getSerializable("ServiceOrderBean");
            id = orderBean.refId;
        }
        // Posted on every creation, whether or not a bundle was passed.
        JpushBean jpushBean = new JpushBean();
        jpushBean.type= "RELEASE_SUCCFUL";
        EventBus.getDefault().post(jpushBean);
    }

    private void initView() {
        tv_look = (TextView) findViewById(R.id.tv_look);
        tv_person = (TextView) findViewById(R.id.tv_person);
        tv_releses = (TextView) findViewById(R.id.tv_releses);
        tv_look.setOnClickListener(this);
        tv_person.setOnClickListener(this);
        tv_releses.setOnClickListener(this);
    }



    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_look:
                // QuestionActivity gets a RequirementBean built here from the saved id and the
                // user cached under "userBean" rather than one loaded from the server.
                RequirementBean mRequirementBean = new RequirementBean();
                mRequirementBean.id = id;
                mRequirementBean.createUser = (UserBean)ACache.get(this).getAsObject("userBean");
                Bundle bundle = new Bundle();
                bundle.putSerializable("RequirementBean",mRequirementBean);
                changeView(QuestionActivity.class,bundle);
                break;
            case R.id.tv_person:
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("flag", "flag_person");
                changeView(MainActivity.class, bundle1);
                break;
            case R.id.tv_releses:
                changeView(ReleaseRequestActivity.class,null,true);
                break;
        }
    }
}
