/*
 * Fills a standard's detail page from a StandardBean: a description block, a list of flow items,
 * an attachment text and a column of images, each section shown when it has content. setData first
 * reads baseStep as a map of strings holding "iteams", "info" and "infoUrls". If that throws, it
 * reads baseStep again as a map of item lists keyed check, charge, step and attach. Images from
 * either layout go through addImage, which appends one inflated row per path to layout_images.
 * setData uses the views found in initView, so it must run after onCreateView.
 */
package com.elsatro.service.ui.service;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elsatro.service.R;
import com.elsatro.service.adapter.StandarContetntAdapter;
import com.elsatro.service.base.ElsaTroBaseFragment;
import com.elsatro.service.bean.ItemBean;
import com.elsatro.service.bean.StandardBean;
import com.elsatro.service.utils.DensityUtil;
import com.elsatro.service.utils.ImageUtil;
import com.elsatro.service.widget.WrapHeightListview;
import com.lzy.ninegrid.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ServiceStandarNewDetailFragment extends ElsaTroBaseFragment {
    private LinearLayout layout_des;
    private LinearLayout layout_flow;
    private LinearLayout layout_att;
    private LinearLayout layout_images;

    private TextView tv_des;
    private TextView tv_att;

    private StandarContetntAdapter mItemAdapter;
    private WrapHeightListview listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_service_new_standard_detail, null);
            initView(rootView);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initView(View rootView) {
        layout_des = (LinearLayout) rootView.findViewById(R.id.layout_des);
        layout_flow = (LinearLayout) rootView.findViewById(R.id.layout_flow);
        layout_att = (LinearLayout) rootView.findViewById(R.id.layout_att);
        layout_images = (LinearLayout) rootView.findViewById(R.id.layout_images);

        tv_des = (TextView) rootView.findViewById(R.id.tv_des);
        tv_att = (TextView) rootView.findViewById(R.id.tv_att);
        listView = (WrapHeightListview) rootView.findViewById(R.id.lv_listview);
    }

    public void setData(StandardBean mStandardBean) {

        // Visibility is only switched on here, never off, so a bean without a description leaves
        // the block as the layout defines it.
        if (!TextUtils.isEmpty(mStandardBean.description)) {
            layout_des.setVisibility(View.VISIBLE);
        }
        tv_des.setText(mStandardBean.description);
        if (!TextUtils.isEmpty(mStandardBean.baseStep)) {
            List<ItemBean> mItemBeanList = new ArrayList<ItemBean>();
            try {


                // Any exception in this block lands in the catch below. mItemBeanList is shared
                // with that branch, so items added before the failure stay in it.
                Map<String, String> listMap = JSON.parseObject(mStandardBean.baseStep, new TypeReference<Map<String, String>>() {
                });
                String jsonIteams = listMap.get("iteams");

                mItemBeanList.addAll(JSON.parseArray(jsonIteams, ItemBean.class));
                if (mItemBeanList.size() != 0) {
                    layout_flow.setVisibility(View.VISIBLE);
                }
                mItemAdapter = new StandarContetntAdapter(getActivity(), mItemBeanList);
                listView.setAdapter(mItemAdapter);

                String info = listMap.get("info");
                if (!TextUtils.isEmpty(info)) {
                    tv_att.setText(info);
                }
                String infoUrls = listMap.get("infoUrls");
                // The attachment block is shown if either the text or the image list is non-empty,
                // even when info is empty and tv_att keeps its earlier text.
                if (!TextUtils.isEmpty(info) || !TextUtils.isEmpty(infoUrls)) {
                    layout_att.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(infoUrls)) {
                    List<String> strings = JSON.parseArray(infoUrls, String.class);


                    addImage(strings);
                }
            } catch (Exception e) {
                // Fall back to the older format keyed by check/charge/step/attach
                Map<String, List<ItemBean>> listMap = JSON.parseObject(mStandardBean.baseStep, new TypeReference<Map<String, List<ItemBean>>>() {
                });

                // Lists are concatenated in the fixed order check, charge, step. A missing key is
                // skipped, so an object with only "step" still fills the flow list.
                List<ItemBean> check = listMap.get("check");
                if (check != null) {
                    mItemBeanList.addAll(check);
                }
                List<ItemBean> charge = listMap.get("charge");
                if (charge != null) {
                    mItemBeanList.addAll(charge);
                }
                List<ItemBean> step = listMap.get("step");
                if (step != null) {
                    mItemBeanList.addAll(step);
                }
                if (mItemBeanList.size() != 0) {
                    layout_flow.setVisibility(View.VISIBLE);
                }
                mItemAdapter = new StandarContetntAdapter(getActivity(), mItemBeanList);
                listView.setAdapter(mItemAdapter);


                List<ItemBean> attach = listMap.get("attach");
                // Only the first attach entry is read. Its single imgUrl is wrapped in a
                // one-element list so addImage handles both layouts alike.
                if (attach != null && !attach.isEmpty()) {
                    ItemBean bean = attach.get(0);

                    if (!TextUtils.isEmpty(bean.description) || !TextUtils.isEmpty(bean.imgUrl)) {
                        layout_att.setVisibility(View.VISIBLE);
                    }
                    tv_att.setText(bean.description);

                    if (!TextUtils.isEmpty(bean.imgUrl)) {
                        List<String> strings = new ArrayList<>();
                        strings.add(bean.imgUrl);
                        addImage(strings);

                    }
                }

            }
        }
    }

    /**
     * Each call appends rows, so calling setData twice on the same view shows the images twice.
     */
    private void addImage(List<String> strings) {
        for (String string : strings) {
            if (!TextUtils.isEmpty(string)) {
                View view = View.inflate(getActivity(), R.layout.item_standarcontent, null);
                ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
                int screenWidth = DensityUtil.getWidth(getActivity());
                ViewGroup.LayoutParams lp = iv_image.getLayoutParams();
                // Every image is as wide as the screen with natural height, capped at five screen
                // widths; on a 1080 px screen the cap is 5400 px.
                lp.width = screenWidth;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                iv_image.setLayoutParams(lp);
                iv_image.setMaxWidth(screenWidth);
                iv_image.setMaxHeight(screenWidth * 5);
                // A string containing an http or https scheme anywhere is loaded as a URL;
                // anything else is treated as a local file path.
                if (string.contains("http://") || string.contains("https://")) {
                    ImageUtil.displayImage(getActivity(), string, iv_image);
                } else {
                    ImageUtil.displayImage(getActivity(), new File(string), iv_image);
                }
                layout_images.addView(view);
            }
        }
    }

    /**
     * Builds one ImageInfo per URL, using the same string for the large image, the normal image
     * and the thumbnail.
     */
    private List<ImageInfo> transformList(List<String> urls) {
        List<ImageInfo> imageInfos = new ArrayList<>();
        for (String imgUrl : urls) {
            ImageInfo info = new ImageInfo();
            info.bigImageUrl = imgUrl;
            info.url = imgUrl;
            info.setThumbnailUrl(imgUrl);
            imageInfos.add(info);
        }
        return imageInfos;
    }

}
