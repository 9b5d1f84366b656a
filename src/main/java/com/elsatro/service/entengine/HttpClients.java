/*
 * Maps each app feature to one REST path and HTTP verb on a configurable server. A single static
 * instance holds the application Context. Every public instance method goes through request, which
 * puts getBaseUrl in front of the path and hands an HttpRequestPackage with the caller's
 * JSONHttpResponseHandler to HBSHttpClient. Several paths are shared by different verbs to read,
 * change or delete the same resource. scanningCard, unlike the instance methods, sends nothing and
 * answers at once through an android Handler.
 */
package com.elsatro.service.entengine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.elsatro.service.R;
import com.elsatro.service.base.ElsaTroApplication;
import com.elsatro.service.interfaces.IResponseListener;
import com.loopj.android.http.RequestParams;

/**
 * @描述 业务接口层：每个接口对应服务器上的一个地址，统一通过HBSHttpClient发出请求，
 * 结果由JSONHttpResponseHandler解析后回调给页面。服务器地址取自配置 R.string.base_url
 * （res/values/config.xml），测试时可用 setBaseUrl 指向本机的测试服务器。
 */
public class HttpClients {

    // 请求类型：1=GET，2=POST，3=PUT，4=DELETE，5=PATCH（与HBSHttpClient一致）
    private static final int GET = 1;
    private static final int POST = 2;
    private static final int PUT = 3;
    private static final int DELETE = 4;
    private static final int PATCH = 5;

    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static HttpClients mHttpClients;
    /**
     * Static, so one setBaseUrl call redirects every request and every getBaseUrl result, with or
     * without an instance.
     */
    private static String mBaseUrl;//不为空时代替配置里的服务器地址

    /**
     * Overwritten on every getInstance call; request reads it both for the address lookup and for
     * HBSHttpClient.
     */
    private Context mContext;

    private HttpClients(Context context) {
        mContext = context;
    }

    /**
     * Keeps the application context when the given one provides it, so the long-lived instance
     * holds the Application instead of an Activity; a null context throws NullPointerException.
     */
    public static HttpClients getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (mHttpClients == null) {
            mHttpClients = new HttpClients(app);
        }
        mHttpClients.mContext = app;//每次用调用方当前的Application
        return mHttpClients;
    }

    /**
     * 服务器地址，如 http://127.0.0.1:8080/api2/ ；context为null时从Application读取
     */
    public static String getBaseUrl(Context context) {
        if (mBaseUrl != null) {
            return mBaseUrl;
        }
        return (context != null ? context : ElsaTroApplication.getInstance()).getString(R.string.base_url);
    }

    /**
     * 改用另一个服务器地址（以 / 结尾），传null恢复配置里的地址
     */
    public static void setBaseUrl(String baseUrl) {
        // Stored verbatim. The paths here have no leading slash, so the base must end with one:
        // "…/api2/" plus "user/login" gives "…/api2/user/login", while "…/api2" would give
        // "…/api2user/login".
        mBaseUrl = baseUrl;
    }

    /**
     * Every public endpoint funnels here. The verb is one of the int codes above and is passed on
     * unchanged, and params go through untouched, so callers must supply every field the server
     * needs.
     */
    private void request(int type, String path, RequestParams params, JSONHttpResponseHandler handler) {
        // The base is read again on each call, so setBaseUrl affects the very next request; for
        // example, base B/ and path user/info give the URL B/user/info.
        HttpRequestPackage hp = new HttpRequestPackage(mContext, type, getBaseUrl(mContext) + path, params, handler);
        // HBSHttpClient gets the same application context, and the page hears back only through
        // the handler carried in the package.
        HBSHttpClient.getInstance(mContext).request(hp);
    }

    /**
     * 证件识别（type "2"身份证，"17"银行卡）要用的外部识别服务不可用：
     * 直接以400回给页面，由用户手动填写
     */
    public static void scanningCard(String cardType, String imagePath, IResponseListener listener, Handler handler) {
        // The Handler must be non-null; the page receives what 400 with the text as obj, and no
        // network request is made.
        Message msg = handler.obtainMessage(400, "暂不支持自动识别，请手动填写");
        handler.sendMessage(msg);
    }

    // ---------------- 用户 ----------------
    /** 登录（手机号第一次登录即注册）：mobileNumber, password → LoginEntity */
    public void login(RequestParams params, JSONHttpResponseHandler handler) {
        request(POST, "user/login", params, handler);
    }

    /** 我的资料 → UserBean */
    public void getPersonInfo(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "user/info", params, handler);
    }

    /** 完善资料 */
    public void addPersonInfo(RequestParams params, JSONHttpResponseHandler handler) {
        // Shares the user/info path with getPersonInfo: GET there reads and PUT here writes, so
        // only the verb tells them apart.
        request(PUT, "user/info", params, handler);
    }

    /** 修改昵称、头像 */
    public void updateNickNameOrAvatar(RequestParams params, JSONHttpResponseHandler handler) {
        // PATCH on a sub-path of user/info, separate from the PUT that addPersonInfo sends.
        request(PATCH, "user/info/avatar", params, handler);
    }

    /** 查看其他用户资料：id */
    public void getUserInfoById(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "user/detail", params, handler);
    }

    /** 上传当前位置：longitude, latitude */
    public void upLoadLatlng(RequestParams params, JSONHttpResponseHandler handler) {
        request(PUT, "user/location", params, handler);
    }

    /** 我的推荐人 */
    public void getRelationParent(RequestParams params, JSONHttpResponseHandler handler) {
        // The three relation reads share the user/relation/ prefix and differ only in the last
        // segment.
        request(GET, "user/relation/parent", params, handler);
    }

    /** 我推荐的人 */
    public void getRelationship(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "user/relation/children", params, handler);
    }

    /** 推荐收入（按月） */
    public void recommendincome(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "user/relation/income", params, handler);
    }

    // ---------------- 配置、广告、搜索、抽奖 ----------------
    /** 分类标签树 */
    public void getTags(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "config/tags", params, handler);
    }

    /** 服务项目分类 */
    public void getItems(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "config/items", params, handler);
    }

    /** 热门标签 */
    public void getHotsTags(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "config/hotTags", params, handler);
    }

    /** 首页轮播图：type */
    public void getAdvertise(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "ad/banners", params, handler);
    }

    /** 广告位：location, order */
    public void getAdUrl(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "ad/slot", params, handler);
    }

    /** 搜索：key, page, type(1店铺 2用户 3问题 4服务 5标准) */
    public void search(RequestParams params, JSONHttpResponseHandler handler) {
        // One path serves all five result kinds; only the type param picks which list comes back.
        request(GET, "search", params, handler);
    }

    /** 抽奖活动：type */
    public void getLotteryDetail(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "lottery/detail", params, handler);
    }

    /** 抽奖：id */
    public void getZhongjiang(RequestParams params, JSONHttpResponseHandler handler) {
        // The draw is the only lottery call sent as POST; detail, winners and mine are GET reads.
        request(POST, "lottery/draw", params, handler);
    }

    /** 中奖名单：id, page */
    public void userPrizeInfo(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "lottery/winners", params, handler);
    }

    /** 我的奖品：id, page */
    public void myPrizeInfo(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "lottery/mine", params, handler);
    }

    // ---------------- 服务 ----------------
    /** 服务列表（筛选） */
    public void getServiceList(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "service/list", params, handler);
    }

    /** 附近的服务 */
    public void getNewSeveiceList(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "service/nearby", params, handler);
    }

    /** 按关键字搜索服务 */
    public void searchService(RequestParams params, JSONHttpResponseHandler handler) {
        // Four service list endpoints sit side by side, service/list, nearby, search and
        // search/tag, all GET and differing only in path.
        request(GET, "service/search", params, handler);
    }

    /** 按关键字或分类搜索服务 */
    public void searchServiceNew(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "service/search/tag", params, handler);
    }

    /** 服务详情：id */
    public void getServiceDetails(RequestParams params, JSONHttpResponseHandler handler) {
        // Detail reads here follow one pattern: GET on a .../detail path keyed by id.
        request(GET, "service/detail", params, handler);
    }

    /** 发布（有id时修改）服务 */
    public void releaseService(RequestParams params, JSONHttpResponseHandler handler) {
        // Create and edit share this single POST; no PUT or PATCH exists for a service body, while
        // the shelf state has its own PATCH below.
        request(POST, "service", params, handler);
    }

    /** 服务上架、下架：id, status */
    public void serviceShelf(RequestParams params, JSONHttpResponseHandler handler) {
        // PATCH on service/shelf changes only the listing state; the service content goes through
        // releaseService.
        request(PATCH, "service/shelf", params, handler);
    }

    /** 我发布的服务：type, page */
    public void getMyReleaseServiceList(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "service/mine", params, handler);
    }

    /** 店铺的服务：userId, page */
    public void getShopServiceList(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "service/byUser", params, handler);
    }

    /** 采用某标准的服务：baseId, page */
    public void getUseServiceList(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "service/byStandard", params, handler);
    }

    /** 能否先行赔付 */
    public void peifu(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "service/payfor", params, handler);
    }

    /** 服务留言：refId, refType, description */
    public void addMessage(RequestParams params, JSONHttpResponseHandler handler) {
        // Messages are posted to service/message and replies to service/message/reply, while
        // reading them back uses the plural service/messages.
        request(POST, "service/message", params, handler);
    }

    /** 服务留言列表：id, page */
    public void getServiceComments(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "service/messages", params, handler);
    }

    /** 卖家回复留言：commentId, description */
    public void addSeriveComment(RequestParams params, JSONHttpResponseHandler handler) {
        request(POST, "service/message/reply", params, handler);
    }

    /** 服务评价列表：srcId, species, level, page */
    public void getServiceEvaluateList(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "service/evaluations", params, handler);
    }

    // ---------------- 关注 ----------------
    /** 关注：refId, refType */
    public void attentionService(RequestParams params, JSONHttpResponseHandler handler) {
        // Same path as cancelFollow: POST here adds the follow and DELETE there removes it, both
        // keyed by refId and refType.
        request(POST, "follow", params, handler);
    }

    /** 取消关注：refId, refType */
    public void cancelFollow(RequestParams params, JSONHttpResponseHandler handler) {
        request(DELETE, "follow", params, handler);
    }

    /** 我的关注：page, refType */
    public void getFollowList(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "follow/list", params, handler);
    }

    // ---------------- 服务标准 ----------------
    /** 服务标准列表：tag, page, type */
    public void getStandardList(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "standard/list", params, handler);
    }

    /** 服务标准详情：id */
    public void getStandardDetail(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "standard/detail", params, handler);
    }

    /** 发布（有id时修改）服务标准 */
    public void releaseStandard(RequestParams params, JSONHttpResponseHandler handler) {
        request(POST, "standard", params, handler);
    }

    /** 下架服务标准：id */
    public void serviceStandardDel(RequestParams params, JSONHttpResponseHandler handler) {
        // Shares the standard path with releaseStandard; taking a standard down is a DELETE, not a
        // PATCH like serviceShelf uses for services.
        request(DELETE, "standard", params, handler);
    }

    /** 我的服务标准：page, type, flag[, tagId] */
    public void getPersonalStandardList(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "standard/mine", params, handler);
    }

    /** 服务标准佣金比例 */
    public void getRate(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "standard/rate", params, handler);
    }

    // ---------------- 问题、应答、偏好 ----------------
    /** 发布问题 → 问题的支付订单 */
    public void releaseRequest(RequestParams params, JSONHttpResponseHandler handler) {
        // POST on requirement; deleteWenDaInfo removes a question through DELETE on the same path.
        request(POST, "requirement", params, handler);
    }

    /** 问题列表（筛选） */
    public void getRequirmentList(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "requirement/list", params, handler);
    }

    /** 问题详情：id */
    public void getRequirementDetail(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "requirement/detail", params, handler);
    }

    /** 与我有关的问题：flag, page */
    public void getRequestList(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "requirement/mine", params, handler);
    }

    /** 我的问答：flag, type, page */
    public void getWenDaList(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "requirement/qa", params, handler);
    }

    /** 删除问题：id */
    public void deleteWenDaInfo(RequestParams params, JSONHttpResponseHandler handler) {
        request(DELETE, "requirement", params, handler);
    }

    /** 无满意答案：id */
    public void noAnswer(RequestParams params, JSONHttpResponseHandler handler) {
        // State changes on a question go through PATCH sub-paths: noAnswer here and accept below.
        request(PATCH, "requirement/noAnswer", params, handler);
    }

    /** 采纳应答：requirementId, replyId */
    public void accept(RequestParams params, JSONHttpResponseHandler handler) {
        request(PATCH, "requirement/accept", params, handler);
    }

    /** 问题的应答：id, page */
    public void getAnswer(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "requirement/answers", params, handler);
    }

    /** 应答问题 */
    public void addAnswer(RequestParams params, JSONHttpResponseHandler handler) {
        request(POST, "requirement/answer", params, handler);
    }

    /** 回复应答：requirementReplyId, description */
    public void addCreateComment(RequestParams params, JSONHttpResponseHandler handler) {
        // Answers nest under requirement/answer: POST adds an answer, POST .../comment adds to its
        // thread, and GET .../comments reads that thread.
        request(POST, "requirement/answer/comment", params, handler);
    }

    /** 应答下的对话：replyId, page */
    public void getAnserCommentList(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "requirement/answer/comments", params, handler);
    }

    /** 开启的偏好数量 */
    public void getRequirementCount(RequestParams params, JSONHttpResponseHandler handler) {
        // Counts preferences, yet it lives under requirement/listener, unlike the other preference
        // calls under listener/.
        request(GET, "requirement/listener/count", params, handler);
    }

    /** 我的偏好：[status] */
    public void getLinsener(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "listener/list", params, handler);
    }

    /** 添加（有id时修改）偏好 */
    public void addLinsener(RequestParams params, JSONHttpResponseHandler handler) {
        request(POST, "listener", params, handler);
    }

    /** 开关偏好：id, status */
    public void updateLinsener(RequestParams params, JSONHttpResponseHandler handler) {
        request(PATCH, "listener/status", params, handler);
    }

    /** 删除偏好：id */
    public void deleteLinsener(RequestParams params, JSONHttpResponseHandler handler) {
        // Completes the preference set on the listener path: POST adds or edits, PATCH on
        // listener/status switches one on or off, and DELETE on the bare path removes it.
        request(DELETE, "listener", params, handler);
    }

    /** 偏好匹配的问题：id, page 或 id, longitude, latitude, radius */
    public void getRequestInfo(RequestParams params, JSONHttpResponseHandler handler) {
        // The same GET takes either param set; this method sends whichever set the caller built.
        request(GET, "listener/requirements", params, handler);
    }

    // ---------------- 店铺 ----------------
    /** 我的店铺 */
    public void getShopDetails(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "shop/mine", params, handler);
    }

    /** 设置店铺 */
    public void setShop(RequestParams params, JSONHttpResponseHandler handler) {
        // GET shop/mine reads and POST shop writes the caller's shop; no shop id is added here.
        request(POST, "shop", params, handler);
    }

    /** 附近的店铺：longitude, latitude, radius */
    public void getShopInradius(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "shop/nearby", params, handler);
    }

    /** 推荐店铺：page */
    public void recommendList(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "shop/recommend", params, handler);
    }

    /** 店铺经营数据 */
    public void getBusinessCount(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "shop/count", params, handler);
    }

    /** 店铺的留言和评价：userId, page */
    public void getShopCommentList(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "shop/comments", params, handler);
    }

    // ---------------- 消息 ----------------
    /** 系统消息：page */
    public void getMessageList(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "message/notices", params, handler);
    }

    /** 私信会话：page */
    public void getUserMessage(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "message/users", params, handler);
    }

    /** 消息中心：page */
    public void getMessageTotal(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "message/total", params, handler);
    }

    /** 和某人的消息：userId, page[, mtype] */
    public void getChattingMessage(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "message/chat", params, handler);
    }

    /** 发私信：userId, content */
    public void sendMessage(RequestParams params, JSONHttpResponseHandler handler) {
        // Reading and sending a chat share message/chat, split by GET and POST.
        request(POST, "message/chat", params, handler);
    }

    /** 未读消息数 */
    public void geMessageCount(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "message/count", params, handler);
    }

    /** 主菜单各栏目的数量 → CountBean */
    public void getMenuCount(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "message/menuCount", params, handler);
    }

    // ---------------- 订单 ----------------
    /** 购买服务或服务标准：refId, refType, buyCount... */
    public void createBuyOrder(RequestParams params, JSONHttpResponseHandler handler) {
        // POST order creates the order; its state then moves through the PATCH order/... calls
        // below, and paying goes through the pay/ calls.
        request(POST, "order", params, handler);
    }

    /** 服务订单：status, page, type(buyer/seller) */
    public void getServiceOrderList(RequestParams params, JSONHttpResponseHandler handler) {
        // One GET serves both sides of an order; the type param, buyer or seller, picks the view.
        request(GET, "order/list", params, handler);
    }

    /** 订单详情（含退款）：id, type */
    public void getRefundDetail(RequestParams params, JSONHttpResponseHandler handler) {
        // Reads the full order from order/detail, refund data included.
        request(GET, "order/detail", params, handler);
    }

    /** 取消订单：id */
    public void orderCancel(RequestParams params, JSONHttpResponseHandler handler) {
        // Each order step has its own PATCH path whose last segment names the step; the params are
        // usually just id.
        request(PATCH, "order/cancel", params, handler);
    }

    /** 卖家开始服务：id */
    public void startDeal(RequestParams params, JSONHttpResponseHandler handler) {
        request(PATCH, "order/start", params, handler);
    }

    /** 卖家完成服务：id */
    public void sellerComplete(RequestParams params, JSONHttpResponseHandler handler) {
        request(PATCH, "order/sellerComplete", params, handler);
    }

    /** 买家确认完成：id */
    public void complete(RequestParams params, JSONHttpResponseHandler handler) {
        request(PATCH, "order/complete", params, handler);
    }

    /** 申请退款：id, status */
    public void refund(RequestParams params, JSONHttpResponseHandler handler) {
        request(PATCH, "order/refund", params, handler);
    }

    /** 卖家确认退款：id, refundFee */
    public void comfirmRefund(RequestParams params, JSONHttpResponseHandler handler) {
        // Refunds are split in two: the buyer's PATCH on order/refund, then the seller's PATCH on
        // order/refund/confirm with refundFee.
        request(PATCH, "order/refund/confirm", params, handler);
    }

    /** 提醒卖家：id */
    public void remind(RequestParams params, JSONHttpResponseHandler handler) {
        // Reminding is a POST, while the other order actions are PATCH.
        request(POST, "order/remind", params, handler);
    }

    /** 评价服务订单 */
    public void serviceEvaluate(RequestParams params, JSONHttpResponseHandler handler) {
        request(POST, "order/evaluate", params, handler);
    }

    // ---------------- 钱包、支付、银行卡、优惠券 ----------------
    /** 我的资金 */
    public void getFundDetail(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "wallet", params, handler);
    }

    /** 余额明细：page */
    public void getRMBTransactionDetail(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "wallet/ledger/rmb", params, handler);
    }

    /** 帮点明细：page */
    public void getPointTransactionDetail(RequestParams params, JSONHttpResponseHandler handler) {
        // The three ledgers share wallet/ledger/ and differ only in the last segment, which names
        // the account.
        request(GET, "wallet/ledger/point", params, handler);
    }

    /** 抵用金明细：page */
    public void getCashCouponsDetail(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "wallet/ledger/cashCoupon", params, handler);
    }

    /** 用余额买帮点：number */
    public void buyWithBalance(RequestParams params, JSONHttpResponseHandler handler) {
        // Spends balance on points through a POST under wallet/, not under pay/.
        request(POST, "wallet/points", params, handler);
    }

    /** 提现：bankCardId, amount */
    public void balanceDraw(RequestParams params, JSONHttpResponseHandler handler) {
        // Withdrawal is also a wallet/ POST, and bankCardId refers to a card added through
        // addBankCardNumber.
        request(POST, "wallet/withdraw", params, handler);
    }

    /** 订单的第三方支付账单：orderId, amount, couponAmount */
    public void buy(RequestParams params, JSONHttpResponseHandler handler) {
        // The pay/bill calls fetch a bill for an outside payment, while balance, payPoint and
        // cashCouponsPay below pay from in-app accounts.
        request(POST, "pay/bill", params, handler);
    }

    /** 角色申请的第三方支付账单：id, amount, couponAmount */
    public void payDetail(RequestParams params, JSONHttpResponseHandler handler) {
        request(POST, "pay/bill/role", params, handler);
    }

    /** 充值、买帮点的第三方支付账单：amount, type */
    public void getRecharheDetail(RequestParams params, JSONHttpResponseHandler handler) {
        // Bills for role applications and for top-ups sit beside the order bill under pay/bill/.
        request(POST, "pay/bill/recharge", params, handler);
    }

    /** 余额支付：id, type, amount, couponAmount */
    public void balance(RequestParams params, JSONHttpResponseHandler handler) {
        // In-app payments are POSTs under pay/, one path per account kind; of the three, only
        // balance takes couponAmount.
        request(POST, "pay/balance", params, handler);
    }

    /** 帮点支付：id, type, amount */
    public void payPoint(RequestParams params, JSONHttpResponseHandler handler) {
        request(POST, "pay/point", params, handler);
    }

    /** 抵用金支付：id, type, amount */
    public void cashCouponsPay(RequestParams params, JSONHttpResponseHandler handler) {
        request(POST, "pay/cashCoupon", params, handler);
    }

    /** 我的银行卡：page */
    public void getBankCardNumberList(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "bankcard/list", params, handler);
    }

    /** 添加银行卡 */
    public void addBankCardNumber(RequestParams params, JSONHttpResponseHandler handler) {
        request(POST, "bankcard", params, handler);
    }

    /** 领券中心：page */
    public void CouponCenter(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "coupon/center", params, handler);
    }

    /** 领取优惠券：id */
    public void getCoupon(RequestParams params, JSONHttpResponseHandler handler) {
        // Claiming a coupon is POST coupon/claim, while listing and counting coupons are GETs
        // under coupon/.
        request(POST, "coupon/claim", params, handler);
    }

    /** 我的优惠券：page */
    public void getCouponsList(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "coupon/mine", params, handler);
    }

    /** 未使用的优惠券数量 */
    public void getCouponCount(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "coupon/count", params, handler);
    }

    // ---------------- 角色申请、收单 ----------------
    /** 我的角色申请 */
    public void getCurrentRoleStatus(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "role/current", params, handler);
    }

    /** 角色升级：role, isServiceApp */
    public void upDataRole(RequestParams params, JSONHttpResponseHandler handler) {
        // POST role/upgrade is separate from the apply calls below.
        request(POST, "role/upgrade", params, handler);
    }

    /** 提交（有id时修改）角色申请 */
    public void createOrder(RequestParams params, JSONHttpResponseHandler handler) {
        request(POST, "role/apply", params, handler);
    }

    /** 提交角色申请（新流程）：applyRole[, recommentPhone, handleIdImageUrl] */
    public void applyCreateV1(RequestParams params, JSONHttpResponseHandler handler) {
        // Two apply endpoints coexist, role/apply and role/apply/v1, each a POST with its own
        // param set.
        request(POST, "role/apply/v1", params, handler);
    }

    /** 取消角色申请：id */
    public void cancelOrder(RequestParams params, JSONHttpResponseHandler handler) {
        // Cancelling is a PATCH under role/apply, keyed by the application id.
        request(PATCH, "role/apply/cancel", params, handler);
    }

    /** 角色价格：role */
    public void getPayMoneyDetail(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "role/price", params, handler);
    }

    /** 角色申请的支付记录：id */
    public void getCheckPayPrice(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "role/apply/payments", params, handler);
    }

    /** 角色申请的审核进度：id */
    public void getRoleCheckList(RequestParams params, JSONHttpResponseHandler handler) {
        // The payments and steps of an application are both GETs under role/apply/, keyed by id.
        request(GET, "role/apply/steps", params, handler);
    }

    /** 收单：status, page */
    public void getOrderList(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "role/workorder/list", params, handler);
    }

    /** 主动收单记录：page[, status] */
    public void getActiveAcquirerList(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "role/workorder/mine", params, handler);
    }

    /** 收单详情：id */
    public void getOrderDetail(RequestParams params, JSONHttpResponseHandler handler) {
        request(GET, "role/workorder/detail", params, handler);
    }

    /** 接单、放弃、问题单：id, status[, comment, imageUrls] */
    public void updateOrderStatus(RequestParams params, JSONHttpResponseHandler handler) {
        // Work orders live under role/workorder/: GET for list, mine and detail, and PATCH for
        // status and submit.
        request(PATCH, "role/workorder/status", params, handler);
    }

    /** 提交合影：id, groupImageUrl */
    public void submitOrdernfo(RequestParams params, JSONHttpResponseHandler handler) {
        // Submitting the group photo is a PATCH separate from the status changes and takes the
        // uploaded image address as groupImageUrl.
        request(PATCH, "role/workorder/submit", params, handler);
    }
}
