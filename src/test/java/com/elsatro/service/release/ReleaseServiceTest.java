/*
 * Covers the release entry points under Robolectric against the in-process backend. These are the
 * release menu's routing by role, the role-application check, and the service-mode chooser with
 * its first-time guide. They also include the service release form with its validation order,
 * standard picker, custom keyword and photo cover, and the release-on-a-standard form in create
 * and edit modes. The photo grid's preview, camera permission and delete close the list. setUp
 * only starts the backend, so each test signs in or creates the seller it needs, and tearDown
 * stops it. Results are read from toasts, started intents and records in the BackendServer store.
 */
package com.elsatro.service.release;

import static com.elsatro.service.TestBackend.waitFor;
import static com.elsatro.service.release.Fixtures.*;
import static com.elsatro.service.TestBackend.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsatro.service.R;
import com.elsatro.service.TestBackend;
import com.elsatro.service.adapter.GuidePagerAdapter;
import com.elsatro.service.bean.ServiceBean;
import com.elsatro.service.bean.StandardBean;
import com.elsatro.service.bean.TagBean;
import com.elsatro.service.ui.MainActivity;
import com.elsatro.service.ui.release.ReleaseIndexActivity;
import com.elsatro.service.ui.release.ReleaseServiceActivity;
import com.elsatro.service.ui.release.ServiceMethodActivity;
import com.elsatro.service.ui.release.StandardListActivity;
import com.elsatro.service.ui2.AddServiceActivity;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.preview.ImagePreviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.BackendServer;
import android.widget.CheckBox;
import com.alibaba.fastjson.JSON;

/** The release menu, service releases and the photo grid. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseServiceTest {

    @Before
    public void setUp() throws Exception {
        start();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void releaseMenuRoutesByRole() throws Exception {
        // A USER pressing btn_request is sent to SjroleActivity instead of a release form.
        signIn("13800000001", "USER");
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.btn_release);
        ReleaseIndexActivity menu = start(next(main));
        click(menu, R.id.btn_request);
        opened(menu, "SjroleActivity");

        // Signing in as SELLER alone leaves the shop details incomplete, unlike seller(), as the
        // toast on btn_standard shows; btn_request still opens ReleaseRequestActivity.
        signIn("13800000002", "SELLER");
        menu = open(ReleaseIndexActivity.class, null);
        click(menu, R.id.btn_standard);
        assertEquals("请完善店铺信息", toast());
        click(menu, R.id.btn_request);
        opened(menu, "ReleaseRequestActivity");

        seller("13800000003");
        menu = open(ReleaseIndexActivity.class, null);
        click(menu, R.id.btn_standard);
        // With a complete shop, btn_standard passes title "service_standard" and btn_service opens
        // ServiceMethodActivity with title "service".
        assertEquals("service_standard", bundle(next(menu)).getString("title"));
        click(menu, R.id.btn_service);
        Intent method = opened(menu, "ServiceMethodActivity");
        assertEquals("service", bundle(method).getString("title"));
        click(menu, R.id.btn_close);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void checkMyRoleApplication() throws Exception {
        String uid = signIn("13800000001", "USER").id;
        ReleaseIndexActivity menu = open(ReleaseIndexActivity.class, null);
        // With no application on record, btn_apply opens AppleRoleManagerActivity.
        click(menu, R.id.btn_apply);
        opened(menu, "AppleRoleManagerActivity");

        // A finished, passive MEMBER application for this user makes the same button open
        // MyRoleActivity with the application under "orderBean".
        BackendServer.store().insert("roleApps", JSONObject.parseObject(
                "{\"userId\":\"" + uid + "\",\"isPassive\":true,\"status\":\"REQUEST_FINISHED\",\"applyRole\":\"MEMBER\"}"));
        click(menu, R.id.btn_apply);
        Intent role = opened(menu, "MyRoleActivity");
        assertTrue(bundle(role).getSerializable("orderBean") != null);
    }

    @Test
    public void chooseServiceMode() throws Exception {
        seller("13800000001");
        Bundle b = args("title", "service_standard");
        ServiceMethodActivity method = open(ServiceMethodActivity.class, b);
        click(method, R.id.btn_online);
        Intent next = opened(method, "ReleaseNewStandardActivity");
        // The online button passes isOnline "0"; the offline button later passes "1".
        assertEquals("0", bundle(next).getString("isOnline"));

        b.putString("title", "service");
        method = open(ServiceMethodActivity.class, b);
        click(method, R.id.btn_offline);
        // First time in service mode: the five-page guide, closed from its last page.
        ViewPager pager = (ViewPager) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ViewPager.class);
        GuidePagerAdapter guide = (GuidePagerAdapter) pager.getAdapter();
        assertEquals(5, guide.getCount());
        guide.getView(4, null, pager).findViewById(R.id.btn_close).performClick();
        // After the guide the app checks for standards asynchronously. With none released or
        // bought it shows the toast asking for a standard first.
        waitFor("the count check", () -> toast() != null);
        assertEquals("请确认您已经购买服务标准或已发布服务标准，若未有服务标准，请先行设置", toast());

        standard("保洁标准", "11");
        // With a standard released, the same tap now opens ReleaseServiceActivity.
        click(method, R.id.btn_offline);
        next = opened(method, "ReleaseServiceActivity");
        assertEquals("1", bundle(next).getString("isOnline"));
    }

    @Test
    public void releaseServiceWithStandardTagsAndCover() throws Exception {
        seller("13800000001");
        String std = standard("保洁标准", "11");
        // Seeds three images for pickPhotos to select.
        pictures("a.png", "b.png", "c.png");
        ReleaseServiceActivity form = open(ReleaseServiceActivity.class, args("isOnline", "0"));
        waitFor("peifu", () -> form.findViewById(R.id.cb_advance_pay).getVisibility() == View.GONE);

        // The submit checks run in order: title, description, photos, standard, price, then
        // R.string.tip_service. After a custom keyword is added, the final submit succeeds.
        click(form, R.id.btn_sure);
        assertEquals("请输入标题", toast());
        type(form, R.id.ed_title, "上门保洁");
        click(form, R.id.btn_sure);
        assertEquals("请输入描述", toast());
        type(form, R.id.ed_des, "两小时保洁");
        click(form, R.id.btn_sure);
        assertEquals("请添加服务相关图片", toast());
        AbsListView grid = form.findViewById(R.id.gv_photo);
        pickPhotos(form, grid, 3);
        assertEquals(3, grid.getAdapter().getCount());
        click(form, R.id.btn_sure);
        assertEquals("请选择服务标准", toast());

        // The standard picker hands the tapped row back.
        click(form, R.id.tv_standard_select);
        Intent pick = next(form);
        StandardListActivity list = start(pick);
        // The picker is started by hand, so the form must be set as its calling activity for
        // tapping a row to return a result and finish it.
        shadowOf(list).setCallingActivity(form.getComponentName());
        ListView rows = list.findViewById(R.id.lv_data);
        waitFor("the standards", () -> rows.getAdapter().getCount() == 1);
        tapRow(rows, 0);
        assertTrue(list.isFinishing());
        // Hands the picker's result back to the form as the selected standard.
        reply(form, pick, list);

        click(form, R.id.btn_sure);
        assertEquals("请输入价格", toast());
        type(form, R.id.ed_money, "88");
        click(form, R.id.btn_sure);
        assertEquals(form.getString(R.string.tip_service), toast());
        click(form, R.id.iv_add);
        assertEquals("请输入类别", toast());
        type(form, R.id.ed_key_words, "擦窗");
        // One custom keyword is accepted; a second is refused, so only "擦窗" is stored as keyWords.
        click(form, R.id.iv_add);
        type(form, R.id.ed_key_words, "拖地");
        click(form, R.id.iv_add);
        assertEquals("只能添加一个自定义类别", toast());

        // Cover on the third photo, then the first photo deleted: the cover stays on that photo.
        tapCell(grid, 2);
        sheet(form, "设置封面");
        tapCell(grid, 0);
        sheet(form, "删除图片");
        assertEquals(2, grid.getAdapter().getCount() - 1);
        click(form, R.id.btn_sure);
        waitToast("发布成功");
        JSONObject service = only("services");
        JSONArray urls = service.getJSONArray("_imgUrls");
        assertEquals(2, urls.size());
        // The cover was set on the third photo. After the first is deleted that photo sits at
        // index 1, so cover must equal the second stored URL.
        assertEquals(urls.getString(1), service.getString("cover"));
        assertEquals(std, service.getString("commodityBaseId"));
        assertEquals("擦窗", service.getString("keyWords"));
        assertEquals(88.0, service.getDoubleValue("fee"), 0);
        assertTrue(form.isFinishing());
    }

    @Test
    public void pickStandardToBuildOn() throws Exception {
        seller("13800000001");
        standard("保洁标准", "11");
        standard("水电标准", "21");
        TagBean tag = new TagBean();
        tag.id = 11;
        // Tag id 11 narrows the list to the one standard tagged "11" out of the two released.
        StandardListActivity list = open(StandardListActivity.class, args("flag", "flag_service_release", "TagBean", tag));
        ListView rows = list.findViewById(R.id.lv_data);
        waitFor("the standards", () -> rows.getAdapter().getCount() == 1);
        tapRow(rows, 0);
        Intent detail = opened(list, "ServiceStandardDetailActivity");
        // Tapping a standard here opens its detail with flag "flag_use" and the chosen bean.
        assertEquals("flag_use", bundle(detail).getString("flag"));
        assertEquals("保洁标准", ((StandardBean) bundle(detail).getSerializable(StandardBean.KEY)).title);

        // One page holds every result, so load-more raises the non_more toast.
        loadMore(list.findViewById(R.id.pcfl_refresh));
        assertEquals(list.getString(R.string.non_more), toast());
        // tv_release_standard offers to release a new standard via StandardTypeActivity.
        click(list, R.id.tv_release_standard);
        opened(list, "StandardTypeActivity");
    }

    @Test
    public void releaseThenEditServiceOnStandard() throws Exception {
        seller("13800000001");
        String std = standard("保洁标准", "11");
        StandardBean standard = new StandardBean();
        standard.id = std;
        standard.shortName = "保洁";
        // Given a StandardBean the form creates a service; given a ServiceBean it edits that
        // service.
        AddServiceActivity form = open(AddServiceActivity.class, args(StandardBean.KEY, standard));
        waitFor("peifu", () -> form.findViewById(R.id.tv_ok) != null);
        click(form, R.id.tv_ok);
        assertEquals("请输入服务名称", toast());
        type(form, R.id.et_service_name, "深度保洁");
        click(form, R.id.tv_ok);
        assertEquals("请输入服务介绍", toast());
        type(form, R.id.et_address, "全屋");
        click(form, R.id.tv_ok);
        assertEquals("请输入服务金额", toast());
        type(form, R.id.et_money, "120");
        // "not a url" is refused, while a host and path with no scheme are accepted as the video
        // address.
        type(form, R.id.et_voice_address, "not a url");
        click(form, R.id.tv_ok);
        assertEquals("请输入正确视频地址", toast());
        type(form, R.id.et_voice_address, "video.example.com/a.mp4");
        ((CheckBox) form.findViewById(R.id.cb_allow_point_pay)).setChecked(true);
        pictures("a.png");
        pickPhotos(form, (AbsListView) form.findViewById(R.id.gv_photo), 1);
        click(form, R.id.tv_ok);
        waitToast("发布成功");
        JSONObject saved = only("services");
        assertEquals("深度保洁", saved.getString("title"));
        assertEquals(1, saved.getJSONArray("_imgUrls").size());

        // Edit it, as ServiceDetailActivity does with the bean it shows.
        JSONObject detail = (JSONObject) TestBackend.call("GET", "service/detail", TestBackend.token(), "id", saved.getString("id"));
        AddServiceActivity edit = open(AddServiceActivity.class,
                args("ServiceBean", JSON.parseObject(detail.toJSONString(), ServiceBean.class)));
        waitFor("peifu", () -> edit.findViewById(R.id.tv_ok) != null);
        // The stored fee 120 comes back as a double, so the field shows "120.0".
        assertEquals("120.0", text(edit, R.id.et_money));
        type(edit, R.id.et_money, "150");
        click(edit, R.id.tv_ok);
        waitToast("修改成功");
        assertEquals(150.0, only("services").getDoubleValue("fee"), 0);
        assertTrue(only("services").getBooleanValue("isPointType"));
        // Editing only the amount keeps the stored image URLs unchanged.
        assertEquals(saved.getJSONArray("_imgUrls"), only("services").getJSONArray("_imgUrls"));
    }

    @Test
    public void previewRefusesAnAmountOfJustAPoint() throws Exception {
        seller("13800000001");
        StandardBean standard = new StandardBean();
        standard.id = standard("保洁标准", "11");
        AddServiceActivity form = open(AddServiceActivity.class, args(StandardBean.KEY, standard));
        waitFor("peifu", () -> form.findViewById(R.id.tv_ok) != null);
        // A lone "." passes typing but fails the amount check when the preview is requested.
        type(form, R.id.et_money, ".");
        assertEquals("请输入正确服务金额", toastAfter(form, R.id.tv_preview));
    }

    @Test
    public void photoGridPreviewCameraAndDelete() throws Exception {
        seller("13800000001");
        pictures("a.png", "b.png");
        Bundle b = args("isOnline", "0");
        ReleaseServiceActivity form = open(ReleaseServiceActivity.class, b);
        AbsListView grid = form.findViewById(R.id.gv_photo);
        pickPhotos(form, grid, 2);
        // Previewing the photo at index 1 passes CURRENT_ITEM 1 and both images in IMAGE_INFO.
        tapCell(grid, 1);
        sheet(form, "查看大图");
        Intent preview = opened(form, "ImagePreviewActivity");
        assertEquals(1, preview.getIntExtra("CURRENT_ITEM", -1));
        assertEquals(2, ((List<?>) preview.getSerializableExtra("IMAGE_INFO")).size());

        // The camera first needs the storage permission.
        tapCell(grid, 2);
        sheet(form, "拍照");
        // The second requested permission is WRITE_EXTERNAL_STORAGE. The request itself shows up
        // as a started activity with the REQUEST_PERMISSIONS action.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(form).getLastRequestedPermission().requestedPermissions[1]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app()).getNextStartedActivity().getAction());
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With both storage permissions granted, the same choice opens PhotoCaptureActivity.
        tapCell(grid, 2);
        sheet(form, "拍照");
        assertTrue(screen(shadowOf(app()).getNextStartedActivity()).endsWith("PhotoCaptureActivity"));

        tapCell(grid, 0);
        sheet(form, "删除图片");
        // One photo plus the add cell gives a count of 2 after the delete.
        assertEquals(2, grid.getAdapter().getCount());
        assertFalse(((ImageInfo) grid.getAdapter().getItem(0)).url.endsWith("b.png"));
    }
}
