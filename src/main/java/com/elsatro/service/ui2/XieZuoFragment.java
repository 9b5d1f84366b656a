/*
 * Fragment with four tiles for collaboration features. It keeps one root view across view
 * recreation, as ShopNewFragment does. On each click it reads the cached "userBean". Three tiles
 * send a user whose role is "USER" to SjroleActivity instead of their target, while the lottery
 * tile opens for everyone.
 */
package com.elsatro.service.ui2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseFragment;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.ui2.order.AcquiringActivity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.widget.MsgView;
import com.elsatro.service.widget.UnreadMsgUtils;

public class XieZuoFragment extends ElsaTroBaseFragment {
    private LinearLayout layout_shoudan;
    private LinearLayout layout_choujiang;
    private LinearLayout layout_relation;
    private LinearLayout layout_shouyi;
    private MsgView msg_view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflation and wiring happen only while rootView is null; later calls reuse the same
        // widgets.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.fragment_xiezuo, null);
            initView(rootView);
        }
        // The reused root is detached from any previous parent, because a view that already has a
        // parent cannot be added to the new container.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initView(View rootView) {
        layout_shoudan = (LinearLayout) rootView.findViewById(R.id.layout_shoudan);
        layout_choujiang = (LinearLayout) rootView.findViewById(R.id.layout_choujiang);
        layout_relation = (LinearLayout) rootView.findViewById(R.id.layout_relation);
        layout_shouyi = (LinearLayout) rootView.findViewById(R.id.layout_shouyi);
        msg_view = (MsgView) rootView.findViewById(R.id.msg_view);

        // The badge is set to zero here, and nothing in this fragment changes it afterwards.
        UnreadMsgUtils.show(msg_view, 0);

        layout_shoudan.setOnClickListener(this);
        layout_choujiang.setOnClickListener(this);
        layout_relation.setOnClickListener(this);
        layout_shouyi.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The cached user is read fresh on every click, before the switch, so a role change in the
        // cache applies to the next tap.
        UserBean userBean = (UserBean) ACache.get(getActivity()).getAsObject("userBean");

        switch (v.getId()) {
            case R.id.layout_shoudan:
                // Only the exact, case-sensitive role "USER" is redirected; the return skips the
                // target screen, and any other role opens AcquiringActivity.
                if (userBean.role.equals("USER")) {
                    changeView(SjroleActivity.class, null);
                    return;
                }
                changeView(AcquiringActivity.class, null);
                break;
            case R.id.layout_choujiang:
                // The lottery is the one tile without a role check.
                changeView(LotteryActivity.class, null);
                break;
            case R.id.layout_relation:
                // Same role gate as the first tile; users with any other role reach
                // GuanxiActivity.
                if (userBean.role.equals("USER")) {
                    changeView(SjroleActivity.class, null);
                    return;
                }
                changeView(GuanxiActivity.class, null);
                break;
            case R.id.layout_shouyi:
                // Same role gate again; users with any other role reach IncomeActivity.
                if (userBean.role.equals("USER")) {
                    changeView(SjroleActivity.class, null);
                    return;
                }
                changeView(IncomeActivity.class, null);
                break;
        }
    }
}
