/*
 * Shows the description text of the ServiceBean passed in its arguments, building the view once
 * and reusing it after that.
 */
package com.elsatro.service.ui.service;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroBaseFragment;
import com.elsatro.service.bean.ServiceBean;

/**
 * 服务详情-描述
 */
public class DescriptionFragment extends ElsaTroBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept when the view is recreated, so inflating and setting the text happen
        // only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_description, null);
            ServiceBean serviceBean = (ServiceBean) getArguments().getSerializable(ServiceBean.KEY);
            ((TextView) rootView.findViewById(R.id.tv_des)).setText(serviceBean.description);
        }
        // A cached view may still sit in its previous container. It must be removed first, because
        // a view can have only one parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }
}
