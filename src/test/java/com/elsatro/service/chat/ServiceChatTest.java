/*
 * Checks that each contact entry (personal page, shop page, help centre) leads to ChatActivity
 * carrying the PeerId of the group picked in a peer dialog. The expected choices, names and ids
 * come from the peers.json resource beside IMChatManager. contact() hosts a fragment, taps its
 * entry, answers the READ_PHONE_STATE request and then picks a peer through choose(), which waits
 * for and checks the dialog. setUp sets ElsaTroApplication.isKFSDK to false.
 * choosePeerAndNoNetwork expects it true after a contact, and contactCustomerService resets it
 * before its shop-page contact.
 */
package com.elsatro.service.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsatro.service.R;
import com.elsatro.service.TestBackend;
import com.elsatro.service.base.ElsaTroApplication;
import com.elsatro.service.base.FragmentHostActivity;
import com.elsatro.service.ui.personal.HelperCenterActivity;
import com.elsatro.service.ui.personal.PersonalFragment;
import com.elsatro.service.ui2.ShopInfoFragment;
import com.moor.imkf.IMChatManager;

import elveto.chat.ChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Contacting customer service from the personal page, the shop page and the help centre. */
@RunWith(RobolectricTestRunner.class)
public class ServiceChatTest {

    @Before
    public void setUp() throws Exception {
        Fixtures.start();
        Fixtures.user("13300000001", "SELLER");
        ElsaTroApplication.isKFSDK = false;
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /** The customer-service groups 7moor's staff set up: the stand-in's seed. */
    private static JSONArray peers() throws Exception {
        // Reads the array under the "peers" key of peers.json, looked up relative to
        // IMChatManager's package.
        return JSON.<JSONObject>parseObject(IMChatManager.class.getResourceAsStream("peers.json"), JSONObject.class).getJSONArray("peers");
    }

    /** Waits for the app's peer choice (several peers) and picks the peer at index which. */
    private static void choose(int which) throws Exception {
        // The dialog can appear after the tap returns, so the wait checks its type, that it has a
        // list view and that it is showing.
        TestBackend.waitFor("the peers", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // One row per peer in file order, each labelled with the peer's name.
        assertEquals(peers().size(), dialog.getListView().getCount());
        assertEquals(peers().getJSONObject(which).getString("name"), dialog.getListView().getAdapter().getItem(which));
        shadowOf(dialog.getListView()).performItemClick(which);
    }

    /** Taps the contact entry of a fragment screen, grants the phone permission asked for, picks the peer and returns the next screen. */
    private static Intent contact(Class<? extends Fragment> type, int entry, int peer) throws Exception {
        // Denied first, so the tap has to ask for the permission instead of going straight on.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent intent = FragmentHostActivity.intentFor(RuntimeEnvironment.getApplication(), type);
        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        host.findViewById(entry).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Robolectric does not call back on its own; passing the request code back with a granted
        // result resumes the contact flow.
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        choose(peer);
        // The chosen peer's chat is the next activity started by the host.
        return TestBackend.next(host);
    }

    @Test
    public void contactCustomerService() throws Exception {
        Intent chat = contact(PersonalFragment.class, R.id.tv_contact_customerservcie, 0);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(peers().getJSONObject(0).getString("id"), chat.getStringExtra("PeerId"));
        ChatActivity screen = Fixtures.start(ChatActivity.class, chat);
        ((EditText) screen.findViewById(R.id.et_content)).setText("发票怎么开");
        screen.findViewById(R.id.tv_send).performClick();
        // The sent message is shown only after the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.lv_message);
        assertEquals("发票怎么开", ((TextView) Fixtures.row(list, 0).findViewById(R.id.tv_content)).getText().toString());
        Intent other = contact(PersonalFragment.class, R.id.tv_contact_customerservcie, 1);
        assertEquals(0, Fixtures.count(Fixtures.start(ChatActivity.class, other).findViewById(R.id.lv_message))); // the other group's chat

        // Reset before the shop-page contact, since the previous contacts may have set it true.
        ElsaTroApplication.isKFSDK = false;
        assertEquals(peers().getJSONObject(1).getString("id"), contact(ShopInfoFragment.class, R.id.tv_contact, 1).getStringExtra("PeerId"));
    }

    @Test
    public void choosePeerAndNoNetwork() throws Exception {
        HelperCenterActivity help = Fixtures.open(HelperCenterActivity.class, null);
        // Granted up front, so no permission request comes between the tap and the peer dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        help.findViewById(R.id.layout_contact_service).performClick();
        choose(1);
        assertEquals(peers().getJSONObject(1).getString("id"), TestBackend.next(help).getStringExtra("PeerId"));
        assertTrue(ElsaTroApplication.isKFSDK);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network, the entry only shows the no-connection toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        help.findViewById(R.id.layout_contact_service).performClick();
        assertEquals("当前没有网络连接", ShadowToast.getTextOfLatestToast());
    }
}
