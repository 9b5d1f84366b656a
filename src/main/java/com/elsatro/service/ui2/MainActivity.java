/*
 * Drawer-based main screen: it lists sections in a ListView and swaps the chosen section's
 * fragment into one container. The start section comes from the cached "menuStr", and the shop
 * section is offered only to sellers. onResume rebuilds the menu and the user row from the cached
 * user each time. Section pages call updateMenu to mark themselves current and to request counts.
 * The CountBean reply is passed to the adapter and to each section page already created. Message,
 * service-center and user rows open other activities, and sections that need a user send guests to
 * LoginActivity.
 */
package com.elsatro.service.ui2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zensaro.android.uikit.JMessageActivity;

import com.elsatro.service.R;
import com.elsatro.service.adapter.DrawlayoutAdapter;
import com.elsatro.service.base.ElsaTroBaseActivity;
import com.elsatro.service.bean.BaseBean;
import com.elsatro.service.bean.CountBean;
import com.elsatro.service.bean.MenuBean;
import com.elsatro.service.bean.UserBean;
import com.elsatro.service.entengine.HttpClients;
import com.elsatro.service.entengine.JSONHttpResponseHandler;
import com.elsatro.service.ui.LoginActivity;
import com.elsatro.service.utils.ACache;
import com.elsatro.service.utils.ImageUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页：左侧抽屉菜单(问问、帮帮、协作、店铺(商家)、消息、服务中心)，右侧显示所选栏目。
 * 首页栏目取自"设置首页"保存的 ACache "menuStr"，不强制登录；需要用户的栏目在未登录时去登录。
 */
public class MainActivity extends ElsaTroBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Section titles serve as menu keys and as the toolbar title, and every comparison in this
     * class uses these strings.
     */
    public static final String MENU_WEN = "问问";
    public static final String MENU_BANG = "帮帮";
    public static final String MENU_XIEZUO = "协作";
    public static final String MENU_SHOP = "店铺";
    public static final String MENU_MESSAGE = "消息";
    public static final String MENU_SERVICE = "服务中心";
    /**
     * updateMenu 的序号对应的栏目：0 问问，1 帮帮，2 店铺
     */
    private static final String[] MENU_INDEX = {MENU_WEN, MENU_BANG, MENU_SHOP};

    /**
     * Request code matched in onSuccess for the count reply.
     */
    private final int GET_MENU_COUNT = 1;

    private DrawerLayout drawer_layout;
    private LinearLayout layout_drawer;
    private LinearLayout layout_user;
    private ImageView civ_user_img;
    private TextView tv_user_name;
    private ListView lv_menu;
    private DrawlayoutAdapter mAdapter;
    /**
     * Shared with the adapter, so initMenu changes this list in place and then has the adapter
     * refresh.
     */
    private List<MenuBean> mMenuList = new ArrayList<>();
    private CountBean mCountBean;

    /**
     * 当前栏目
     */
    private String mCurrentMenu;
    /**
     * The fragment now in the container. showMenu skips the transaction when the same page is
     * asked for again.
     */
    private Fragment mCurrentFragment;
    private RequirementFragment mRequirementFragment;
    private ServiceFrament mServiceFrament;
    private XieZuoMainFragment mXieZuoMainFragment;
    private XieZuoFragment mXieZuoFragment;
    private ShopNewFragment mShopNewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);
        setTitle(MENU_WEN);
        setLeftText(getString(R.string.start_drawer_menu));
        isHiddenRightView(true);
        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        layout_drawer = (LinearLayout) findViewById(R.id.layout_drawer);
        layout_user = (LinearLayout) findViewById(R.id.layout_user);
        civ_user_img = (ImageView) findViewById(R.id.civ_user_img);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        lv_menu = (ListView) findViewById(R.id.lv_menu);
        mAdapter = new DrawlayoutAdapter(this, mMenuList);
        lv_menu.setAdapter(mAdapter);
        lv_menu.setOnItemClickListener(this);
        layout_user.setOnClickListener(this);

        if (savedInstanceState != null) {
            // 重建时去掉系统恢复的旧栏目页面，下面重新显示
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Each section page was added under its class name as tag, so these lookups find the
            // restored copies. The fields are still null here, and removing the copies leaves only
            // the pages that this instance creates.
            Class<?>[] pages = {RequirementFragment.class, ServiceFrament.class, XieZuoMainFragment.class,
                    XieZuoFragment.class, ShopNewFragment.class};
            for (Class<?> page : pages) {
                Fragment old = getSupportFragmentManager().findFragmentByTag(page.getName());
                if (old != null) {
                    transaction.remove(old);
                }
            }
            transaction.commit();
        }

        // 首页栏目：设置首页保存的栏目，店铺只给商家
        String menuStr = ACache.get(this).getAsString("menuStr");
        // Example: a non-seller with menuStr "店铺" gets the 问问 section, as does any missing or
        // unknown value.
        if (MENU_SHOP.equals(menuStr) && UserBean.isSeller(this)) {
            showMenu(MENU_SHOP);
        } else if (MENU_BANG.equals(menuStr)) {
            showMenu(MENU_BANG);
        } else {
            showMenu(MENU_WEN);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 登录、退出或角色变化后菜单和用户栏随之更新
        initMenu();
        showUser();
    }

    /**
     * 菜单项：店铺只对商家显示
     */
    private void initMenu() {
        // Clearing and refilling keeps the adapter's list object. selectMenu at the end marks the
        // current section again and has the adapter refresh.
        mMenuList.clear();
        mMenuList.add(new MenuBean(MENU_WEN, false));
        mMenuList.add(new MenuBean(MENU_BANG, false));
        mMenuList.add(new MenuBean(MENU_XIEZUO, false));
        if (UserBean.isSeller(this)) {
            mMenuList.add(new MenuBean(MENU_SHOP, false));
        }
        mMenuList.add(new MenuBean(MENU_MESSAGE, false));
        mMenuList.add(new MenuBean(MENU_SERVICE, false));
        // On the first onResume, mCurrentMenu already holds the section that onCreate showed.
        selectMenu(mCurrentMenu);
    }

    private void showUser() {
        UserBean userBean = (UserBean) ACache.get(this).getAsObject("userBean");
        // A cached user without an id counts as logged out and gets the login prompt and the
        // default avatar.
        if (userBean != null && !TextUtils.isEmpty(userBean.id)) {
            tv_user_name.setText(TextUtils.isEmpty(userBean.nickName) ? userBean.mobileNumber : userBean.nickName);
            // Without an avatar URL the image view keeps the image it already had.
            if (!TextUtils.isEmpty(userBean.avatar)) {
                ImageUtil.displayImage(this, userBean.avatar, civ_user_img);
            }
        } else {
            tv_user_name.setText(R.string.start_drawer_login);
            civ_user_img.setImageResource(R.mipmap.icon_photo_defalut);
        }
    }

    /**
     * Marks each item whose title equals the given one; a null title clears every mark.
     */
    private void selectMenu(String title) {
        for (MenuBean menuBean : mMenuList) {
            menuBean.isSelected = menuBean.title.equals(title);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 栏目页面显示时调用(0 问问，1 帮帮，2 店铺)：标记当前栏目并刷新菜单上的数量
     */
    public void updateMenu(int index) {
        // An out-of-range index leaves the current section unchanged but still requests counts.
        if (index >= 0 && index < MENU_INDEX.length) {
            mCurrentMenu = MENU_INDEX[index];
            tv_title.setText(mCurrentMenu);
            selectMenu(mCurrentMenu);
        }
        getMenuCount();
    }

    /**
     * 菜单数量只对登录用户获取
     */
    private void getMenuCount() {
        // Guests send no count request, so the adapter keeps its last CountBean, if any.
        if (UserBean.isLogin(this)) {
            HttpClients.getInstance(this).getMenuCount(new RequestParams(),
                    new JSONHttpResponseHandler<CountBean>(this, CountBean.class, GET_MENU_COUNT));
        }
    }

    /**
     * 切换栏目
     */
    private void showMenu(String title) {
        // Any other title, including null, falls through to the 问问 page.
        Fragment fragment;
        if (MENU_BANG.equals(title)) {
            if (mServiceFrament == null)
                mServiceFrament = new ServiceFrament();
            fragment = mServiceFrament;
        } else if (MENU_XIEZUO.equals(title)) {
            // 普通用户(USER)看协作主页，其他角色看含收单的协作页
            UserBean userBean = (UserBean) ACache.get(this).getAsObject("userBean");
            // The cached user's role chooses between the two collaboration pages. This branch is
            // reached from onItemClick only after a login check.
            if (UserBean.USER.equals(userBean.role)) {
                if (mXieZuoMainFragment == null)
                    mXieZuoMainFragment = new XieZuoMainFragment();
                fragment = mXieZuoMainFragment;
            } else {
                if (mXieZuoFragment == null)
                    mXieZuoFragment = new XieZuoFragment();
                fragment = mXieZuoFragment;
            }
        } else if (MENU_SHOP.equals(title)) {
            if (mShopNewFragment == null)
                mShopNewFragment = new ShopNewFragment();
            fragment = mShopNewFragment;
        } else {
            if (mRequirementFragment == null)
                mRequirementFragment = new RequirementFragment();
            fragment = mRequirementFragment;
        }
        // Title and selection are updated before the early return, so choosing the same section
        // again still refreshes the menu marks.
        mCurrentMenu = title;
        tv_title.setText(title);
        selectMenu(title);
        if (fragment == mCurrentFragment) {
            return;
        }
        // 页面会缓存根视图，切换时只拆下视图(detach)，再次显示时重新attach
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mCurrentFragment != null) {
            transaction.detach(mCurrentFragment);
        }
        // Pages added here carry their class name as tag, which the cleanup in onCreate looks up
        // after recreation.
        if (fragment.isDetached()) {
            transaction.attach(fragment);
        } else {
            transaction.add(R.id.layout_main_content, fragment, fragment.getClass().getName());
        }
        transaction.commitAllowingStateLoss();
        mCurrentFragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The drawer closes before any navigation, including a redirect to login.
        drawer_layout.closeDrawer(layout_drawer);
        String title = mMenuList.get(position).title;
        // 问问 and 帮帮 open without login. 协作 and 店铺 need a login. 消息 needs a login and opens the
        // chat activity. 服务中心 opens OtherActivity for anyone.
        if (MENU_WEN.equals(title) || MENU_BANG.equals(title)) {
            showMenu(title);
        } else if (MENU_XIEZUO.equals(title) || MENU_SHOP.equals(title)) {
            if (UserBean.isLogin(this)) {
                showMenu(title);
            } else {
                changeView(LoginActivity.class, null);
            }
        } else if (MENU_MESSAGE.equals(title)) {
            if (UserBean.isLogin(this)) {
                changeView(JMessageActivity.class, null);
            } else {
                changeView(LoginActivity.class, null);
            }
        } else if (MENU_SERVICE.equals(title)) {
            changeView(OtherActivity.class, null);
        }
    }

    @Override
    public void onClick(View v) {
        // Only views not handled here reach super.onClick.
        switch (v.getId()) {
            case R.id.btn_leftmenu:
                // 左边按钮打开菜单，不关闭页面
                if (drawer_layout.isDrawerOpen(layout_drawer)) {
                    drawer_layout.closeDrawer(layout_drawer);
                } else {
                    drawer_layout.openDrawer(layout_drawer);
                }
                break;
            case R.id.layout_user:
                drawer_layout.closeDrawer(layout_drawer);
                if (UserBean.isLogin(this)) {
                    changeView(PersonalCenterActivity.class, null);
                } else {
                    changeView(LoginActivity.class, null);
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, and only a second back leaves the screen.
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSuccess(int what, int status, String responeString, BaseBean bean) {
        super.onSuccess(what, status, responeString, bean);
        // The type check ignores replies that are not a CountBean.
        if (what == GET_MENU_COUNT && bean instanceof CountBean) {
            mCountBean = (CountBean) bean;
            mAdapter.setCountBean(mCountBean);
            mAdapter.notifyDataSetChanged();
            // Pages not created yet get no count; each created page receives the same bean.
            if (mRequirementFragment != null)
                mRequirementFragment.setCount(mCountBean);
            if (mServiceFrament != null)
                mServiceFrament.setCount(mCountBean);
            if (mShopNewFragment != null)
                mShopNewFragment.setCount(mCountBean);
        }
    }
}
