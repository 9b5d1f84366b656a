/*
 * Reuses the standard detail page and fills it with the baseinfo of the ServiceBean in its
 * arguments.
 */
package com.elsatro.service.ui.service;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elsatro.service.bean.ServiceBean;

/**
 * 服务详情-服务标准：显示服务所用的标准(ServiceBean.baseinfo)
 */
public class ServiceStandardDescriptionFragment extends ServiceStandarNewDetailFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before the super call so that it shows the state on entry. setData runs only when
        // rootView was null at that point and baseinfo exists.
        boolean first = rootView == null;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ServiceBean serviceBean = (ServiceBean) getArguments().getSerializable(ServiceBean.KEY);
        if (first && serviceBean.baseinfo != null) {
            setData(serviceBean.baseinfo);
        }
        return view;
    }
}
