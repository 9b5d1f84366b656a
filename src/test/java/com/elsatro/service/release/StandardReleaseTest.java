/*
 * Covers the seller-side service-standard forms and the tag picker under Robolectric with the
 * in-process backend. setUp signs in a seller and puts a ShopBean with a logo into ACache before
 * each test, and tearDown stops the backend. newStandard opens the new-style form once its rate
 * has loaded, and addFlow runs one step through AddServiceFlowActivity and hands the result back,
 * so tests can build up a list of flow steps. The tests check the validation toasts in order, the
 * draft kept in ACache under StandardBean.KEY, and the stored "standards" rows, including their
 * baseStep JSON, keywords and tags.
 */
package com.elsatro.service.release;

import static com.elsatro.service.TestBackend.waitFor;
import static com.elsatro.service.release.Fixtures.*;
import static com.elsatro.service.TestBackend.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsatro.service.R;
import com.elsatro.service.TestBackend;
import com.elsatro.service.bean.ItemBean;
import com.elsatro.service.bean.ShopBean;
import com.elsatro.service.bean.StandardBean;
import com.elsatro.service.ui.release.AddServiceFlowActivity;
import com.elsatro.service.ui.release.AddServiceItemActivity;
import com.elsatro.service.ui.release.ReleaseNewStandardActivity;
import com.elsatro.service.ui.release.ReleaseRequestActivity;
import com.elsatro.service.ui.release.ReleaseStandardActivity;
import com.elsatro.service.ui.release.TagFilterActivity;
import com.elsatro.service.utils.ACache;
import com.fyales.tagcloud.library.TagCloudLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendServer;
import android.view.View;
import com.elsatro.service.bean.TagBean;
import com.elsatro.service.bean.entity.ConfigEntity;

/** Service standards (new form with flow steps, old form with items) and the tag picker. */
@RunWith(RobolectricTestRunner.class)
public class StandardReleaseTest {

    @Before
    public void setUp() throws Exception {
        start();
        seller("13800000001");
        ShopBean shop = new ShopBean();
        shop.logo = "logo.png";
        ACache.get(app()).put("shop", shop); // as the shop page caches it
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /**
     * Opens the new-standard form and waits until the rate reads "5.0%". findViewById can return
     * null before the content is in place, so that is checked before reading the text. Tests with
     * another rate wait on their own condition.
     */
    private static ReleaseNewStandardActivity newStandard(Bundle b) throws Exception {
        ReleaseNewStandardActivity form = open(ReleaseNewStandardActivity.class, b);
        waitFor("the rate", () -> form.findViewById(R.id.tv_rate) != null
                && "5.0%".equals(text(form, R.id.tv_rate)));
        return form;
    }

    /** One flow step through AddServiceFlowActivity, with or without a photo. */
    private static void addFlow(ReleaseNewStandardActivity form, String text, boolean photo) throws Exception {
        click(form, R.id.btn_add_flow);
        Intent request = next(form);
        AddServiceFlowActivity flow = start(request);
        // An empty description is refused before anything else on the step screen.
        assertEquals("请输入服务描述", toastAfter(flow, R.id.btn_add));
        type(flow, R.id.ed_detail, text);
        if (photo) pickPhotos(flow, (AbsListView) flow.findViewById(R.id.gv_photo), 1);
        click(flow, R.id.btn_add);
        // Finishing can lag the tap, so the test waits for it before passing the step screen's
        // result back to the form with the original request.
        waitFor("the step", flow::isFinishing);
        reply(form, request, flow);
    }

    @Test
    public void newStandardKeepsDraftThenReleases() throws Exception {
        pictures("a.png");
        Bundle b = args("isOnline", "0");
        ReleaseNewStandardActivity form = newStandard(b);
        // Release checks run in this order: title, short name, overview, then at least one flow
        // step.
        assertEquals("请输入标题", toastAfter(form, R.id.btn_relese));
        type(form, R.id.et_title, "家电清洗标准");
        assertEquals("请输入标准简称", toastAfter(form, R.id.btn_relese));
        type(form, R.id.et_jiancheng, "家电清洗");
        assertEquals("请输入概述", toastAfter(form, R.id.btn_relese));
        type(form, R.id.et_des, "空调油烟机");
        assertEquals("请添加服务标准流程", toastAfter(form, R.id.btn_relese));
        addFlow(form, "上门拆洗", true);
        addFlow(form, "验收", false);
        ListView steps = form.findViewById(R.id.lv_drag);
        assertEquals(2, steps.getAdapter().getCount());
        // The step added with a photo must carry an http imgUrl, not a local path.
        assertTrue(((ItemBean) steps.getAdapter().getItem(0)).imgUrl.startsWith("http"));

        // Back keeps a draft, which the next new standard starts from.
        form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Pressing back stores the unfinished standard in ACache, and newStandard then opens a
        // form filled from it, with the title and both steps.
        assertEquals("家电清洗标准", ((StandardBean) ACache.get(app()).getAsObject(StandardBean.KEY)).title);
        ReleaseNewStandardActivity again = newStandard(b);
        assertEquals("家电清洗标准", text(again, R.id.et_title));
        assertEquals(2, ((ListView) again.findViewById(R.id.lv_drag)).getAdapter().getCount());
        type(again, R.id.et_jiancheng, "家电清洗");
        click(again, R.id.btn_relese);
        waitToast("发布成功");
        JSONObject saved = only("standards");
        assertEquals("家电清洗", saved.getString("shortName"));
        // The "5.0%" shown earlier is stored as the fraction 0.05.
        assertEquals(0.05, saved.getDoubleValue("rate"), 0);
        // baseStep is JSON whose "iteams" array keeps the steps in the order they were added, so
        // "验收" is second.
        List<ItemBean> items = JSON.parseArray(JSON.parseObject(saved.getString("baseStep")).getString("iteams"), ItemBean.class);
        assertEquals("验收", items.get(1).description);
        // A successful release removes the draft from ACache.
        assertNull(ACache.get(app()).getAsObject(StandardBean.KEY));
    }

    @Test
    public void theRateShowsAsAPlainPercentage() throws Exception {
        BackendServer.store().seed.put("standardRate", 0.07);
        ReleaseNewStandardActivity form = open(ReleaseNewStandardActivity.class, args("isOnline", "0"));
        // newStandard waits for "5.0%", so this test opens the form itself and waits for any text;
        // the seeded 0.07 must show as "7.0%".
        waitFor("the rate", () -> form.findViewById(R.id.tv_rate) != null && !text(form, R.id.tv_rate).isEmpty());
        assertEquals("7.0%", text(form, R.id.tv_rate));
    }

    @Test
    public void editAndPreviewAStandard() throws Exception {
        String id = standard("旧标准", "11");
        StandardBean bean = JSON.parseObject(((JSONObject) TestBackend.call("GET", "standard/detail", TestBackend.token(), "id", id)).toJSONString(), StandardBean.class);
        // The flag "flag_edit" turns the form into an edit of the passed bean, with its button
        // reading "确认修改".
        ReleaseNewStandardActivity form = newStandard(args(StandardBean.KEY, bean, "flag", "flag_edit"));
        assertEquals("确认修改", text(form, R.id.btn_relese));
        type(form, R.id.et_title, "新标准");
        type(form, R.id.et_jiancheng, "新标");
        addFlow(form, "步骤一", false);
        click(form, R.id.btn_preview);
        Intent preview = opened(form, "ServiceStandardDetailActivity");
        assertEquals("flag_look", bundle(preview).getString("flag"));
        click(form, R.id.btn_relese);
        waitToast("修改成功");
        assertEquals("新标准", only("standards").getString("title"));
        // The edit updates the existing row: the store still holds one standard, with the same id
        // and the new title.
        assertEquals(id, only("standards").getString("id"));
        assertNull(ACache.get(app()).getAsObject(StandardBean.KEY));
    }

    @Test
    public void oldStandardFormWithItems() throws Exception {
        ReleaseStandardActivity form = open(ReleaseStandardActivity.class, null);
        assertEquals("请输入标题", toastAfter(form, R.id.btn_sure));
        type(form, R.id.ed_title, "搬家标准");
        type(form, R.id.ed_des, "同城搬家");
        assertEquals("请添加服务标准条目", toastAfter(form, R.id.btn_sure));

        // On this form iv_add opens AddServiceItemActivity for an item, while iv_key_add adds a
        // keyword; on ReleaseRequestActivity, iv_add is the keyword button.
        click(form, R.id.iv_add);
        Intent request = next(form);
        AddServiceItemActivity item = start(request);
        assertEquals("请选择条目类别", toastAfter(item, R.id.btn_add));
        click(item, R.id.tv_type);
        chooseInDialog(3);
        // The dialog entry at index 3 is "收费说明", which places the item in baseStep's "charge"
        // array, as checked at the end.
        assertEquals("收费说明", text(item, R.id.tv_type));
        assertEquals("请输入条目详情", toastAfter(item, R.id.btn_add));
        type(item, R.id.ed_detail, "按车次收费");
        click(item, R.id.btn_add);
        // Unlike the flow-step screen, the item screen must be finishing as soon as the tap
        // returns.
        assertTrue(item.isFinishing());
        reply(form, request, item);
        ExpandableListView groups = form.findViewById(R.id.lv_item);
        assertEquals(1, groups.getExpandableListAdapter().getGroupCount());

        // Price is checked only after at least one item exists, and then the tip_service prompt
        // asks for a keyword.
        assertEquals("请输入价格", toastAfter(form, R.id.btn_sure));
        type(form, R.id.ed_money, "300");
        assertEquals(form.getString(R.string.tip_service), toastAfter(form, R.id.btn_sure));
        type(form, R.id.ed_key_words, "长途");
        click(form, R.id.iv_key_add);
        type(form, R.id.ed_key_words, "短途");
        // Only one custom keyword is allowed, so the stored keyWords stays "长途" and "短途" is
        // refused.
        assertEquals("只能添加一个自定义类别", toastAfter(form, R.id.iv_key_add));
        click(form, R.id.btn_sure);
        waitToast("发布成功");
        JSONObject saved = only("standards");
        assertEquals("长途", saved.getString("keyWords"));
        assertEquals("按车次收费", JSON.parseObject(saved.getString("baseStep")).getJSONArray("charge").getJSONObject(0).getString("description"));
    }

    @Test
    public void chooseTagsWithinTheLimit() throws Exception {
        ReleaseRequestActivity form = open(ReleaseRequestActivity.class, null);
        type(form, R.id.ed_key_words, "擦窗");
        click(form, R.id.iv_add);
        click(form, R.id.tv_select);
        Intent request = next(form);
        // One keyword is already added, so the picker is told that one of the slots is taken.
        assertEquals(1, bundle(request).getInt("keyChooseNum"));
        TagFilterActivity picker = start(request);
        ListView groups = picker.findViewById(R.id.lv_tags);
        TagCloudLayout first = (TagCloudLayout) groups.getAdapter().getView(0, null, groups).findViewById(R.id.tc_tag);
        TagCloudLayout second = (TagCloudLayout) groups.getAdapter().getView(1, null, groups).findViewById(R.id.tc_tag);
        for (int i = 0; i < 3; i++) first.getChildAt(i).performClick();
        second.getChildAt(0).performClick();
        first.getChildAt(0).performClick(); // unchecks one
        second.getChildAt(1).performClick();
        // Tag count so far: three in the first group plus one in the second makes four, unchecking
        // one makes three, and the next makes four. With the keyword that is five, so this sixth
        // pick is refused with the limit 5.
        second.getChildAt(2).performClick(); // the sixth with the keyword: refused
        assertEquals(String.format(picker.getString(R.string.tip_normal), 5), toast());
        click(picker, R.id.btn_comfirm);
        reply(form, request, picker);
        TagCloudLayout chosen = form.findViewById(R.id.tc_tag);
        // The form shows the four tags followed by the keyword chip at index 4, five chips in all.
        assertEquals(5, chosen.getChildCount());
        assertEquals("擦窗", ((TextView) chosen.getChildAt(4).findViewById(R.id.tv_tag)).getText().toString());
        chosen.getChildAt(0).performClick(); // removing a chip unchecks its tag
        assertEquals(4, chosen.getChildCount());
    }

    @Test
    public void aGroupWithNoTagsYet() throws Exception {
        ConfigEntity config =
                (ConfigEntity) ACache.get(app()).getAsObject(ConfigEntity.KEY);
        config.getAllTags().addAll(JSON.parseArray("[{\"id\":9,\"tag\":\"新开类别\",\"level\":\"1\",\"children\":[]}]",
                TagBean.class)); // as config/tags lists a group the staff has not filled yet
        ACache.get(app()).put(ConfigEntity.KEY, config);
        TagFilterActivity picker = open(TagFilterActivity.class, args("keyNum", 5));
        ListView groups = picker.findViewById(R.id.lv_tags);
        View last = groups.getAdapter().getView(groups.getAdapter().getCount() - 1, null, groups);
        assertEquals("新开类别", ((TextView) last.findViewById(R.id.tag_title)).getText().toString());
        // The empty group still appears as the picker's last row, with its title and no chips.
        assertEquals(0, ((TagCloudLayout) last.findViewById(R.id.tc_tag)).getChildCount());
    }

    /** A release the server refuses, then sent again: the picked tag stays beside the keyword. */
    @Test
    public void aRetryKeepsThePickedTag() throws Exception {
        ReleaseStandardActivity form = open(ReleaseStandardActivity.class, null);
        type(form, R.id.ed_title, "搬家标准");
        type(form, R.id.ed_des, "同城搬家");
        type(form, R.id.ed_money, "300");
        click(form, R.id.iv_add);
        Intent request = next(form);
        AddServiceItemActivity item = start(request);
        click(item, R.id.tv_type);
        chooseInDialog(3);
        type(item, R.id.ed_detail, "按车次收费");
        click(item, R.id.btn_add);
        reply(form, request, item);
        click(form, R.id.tv_select);
        request = next(form);
        TagFilterActivity picker = start(request);
        ListView groups = picker.findViewById(R.id.lv_tags);
        ((TagCloudLayout) groups.getAdapter().getView(0, null, groups).findViewById(R.id.tc_tag)).getChildAt(0).performClick();
        click(picker, R.id.btn_comfirm);
        reply(form, request, picker);
        type(form, R.id.ed_key_words, "长途");
        // iv_key_add puts the keyword beside the picked tag, so the stored row should end with
        // both.
        click(form, R.id.iv_key_add);

        JSONObject me = BackendServer.store().first("users", u -> "13800000001".equals(u.getString("mobileNumber")));
        String role = me.getString("role");
        // With the seller's stored role switched to USER the server refuses the release; the old
        // role is restored before the second send.
        me.put("role", "USER");
        click(form, R.id.btn_sure);
        waitToast("只有商家才能发布标准");
        me.put("role", role);
        click(form, R.id.btn_sure);
        waitToast("发布成功");
        // After the refused attempt and the retry, the saved standard still holds exactly the one
        // picked tag and the keyword.
        assertEquals(1, only("standards").getJSONArray("tags").size());
        assertEquals("长途", only("standards").getString("keyWords"));
    }
}
