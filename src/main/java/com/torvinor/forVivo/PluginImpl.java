/*
 * Bridges the combo channel platform to the vivo union SDK: it initializes the SDK on the main
 * thread, turns vivo account events into login verification against the combo server, starts vivo
 * payments from a JSON order, and handles the exit dialog, forum jump and role reporting. One
 * lazily created instance holds the shared state: the init flags, the app id, cp id and key read
 * at init, and the latest login and logout callbacks. Login runs vivo login, then a real-name
 * query, then a delayed server verify whose result goes to the stored login callback. Orders vivo
 * reports as missed are checked with the server by cp order number and reported complete only when
 * that check passes.
 */
package com.torvinor.forVivo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.landaren.combo.channel.plugin.AppConfig;
import com.landaren.combo.channel.plugin.CNChannelPlatform;
import com.landaren.combo.channel.plugin.ChannelLog;
import com.landaren.combo.channel.plugin.ChannelNetRequest;
import com.landaren.combo.channel.plugin.ComboConfig;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.VivoConstants;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoQueryOrderInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached through getInstance; the constructor is private and only the holder calls it, so the
 * holder's instance is the only one.
 */
public class PluginImpl extends CNChannelPlatform {

    /**
     * Bound to the main looper, so init and login verification run on the main thread whichever
     * thread calls in.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set when an init is queued and cleared again if it throws; together with hasInitSuccess it
     * lets channelRealInit tell not started, in progress and done apart. channelGameEnter also
     * reads it before querying missed orders.
     */
    private boolean hasInit = false;
    private boolean hasInitSuccess = false;
    //标记是否进入游戏
    private boolean hasEnterGame = false;

    /**
     * Read from channel config in vivoInit and used only to build and sign the missed-order query
     * after a pay result of -100, so they are unset until init runs.
     */
    private String appid;
    private String cpId;
    private String appKey;

    /**
     * Replaced on every channelLogin; the account and verify callbacks read it when they fire, so
     * a late result goes to whichever callback was stored last. The logout handler does nothing
     * while logoutCallBack is null.
     */
    private ILoginCallBack loginCallBack;
    private ILogoutCallBack logoutCallBack;

    private PluginImpl(){
        super();
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches PluginHolder, and JVM class
     * initialization makes that happen once.
     */
    private static class PluginHolder {
        private static final PluginImpl INSTANCE = new PluginImpl();
    }

    public static PluginImpl getInstance() {
        return PluginHolder.INSTANCE;
    }

    @Override
    public ChannelExitType channelExitType() {
        return ChannelExitType.EXIT_TYPE_OPEN_DIALOG;
    }
    /***
     * 判断游戏中是否有论坛入口
     */
    @Override
    public boolean hasForum() {
        return true;
    }

    @Override
    public void channelRealInit(InitCallBack callback) {
        // Three states: after a success the caller hears 0 at once; while an init is queued the
        // call is dropped without any answer; otherwise init is marked started and posted to the
        // main thread.
        if (hasInitSuccess) {
            //已经初始化成功了
            callback.callInitResult(0,
                    "vivo init successfully");
            ChannelLog.e("duplicate init only call back");
            return;
        }

        // This caller gets no result; only the callback passed to the first, still pending init
        // hears back.
        if (hasInit) {
            //初始化过，但是还未返回结果，忽略重复init
            ChannelLog.e("vivo duplicate init");
            return;
        }
        // Set before posting so a second call arriving before the runnable runs is treated as a
        // duplicate.
        hasInit = true;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    vivoInit(callback);
                }catch (Throwable t){
                    ChannelLog.e("vivo init exception");
                    hasInit = false;
                    callback.callInitResult(-1, "vivo init failed");
                }
            }
        });

    }

    /**
     * Reads the three channel values, agrees to privacy with the SDK, registers the missed-order
     * handler and the account callbacks, then reports success. AppConfig.gameActivity() must be
     * available, since it supplies both the Application and the activity the account callbacks are
     * registered on; if it is not, the throw lands in channelRealInit's catch.
     */
    private void vivoInit(final InitCallBack callback) {
        appid = ComboConfig.getChannelValue("cp_app_id");
        cpId = ComboConfig.getChannelValue("cp_id");
        appKey = ComboConfig.getChannelValue("cp_app_key");
        Application application = AppConfig.gameActivity().getApplication();
        VivoConfigInfo configInfo = new VivoConfigInfo();
        configInfo.setPassPrivacy(true);
        VivoUnionSDK.onPrivacyAgreed(application);
        // Each non-null order vivo hands over is checked with the server; only orders that pass
        // are reported complete, one transaction number per report, with the flag true, where a
        // normal payment in channelPay reports with false.
        VivoUnionSDK.registerMissOrderEventHandler(application, new MissOrderEventHandler() {
            @Override
            public void process(List orderResultInfos) {
                List<OrderResultInfo> infos = orderResultInfos;
                // One callback instance serves every order in this batch, since it needs nothing
                // but the info it is given.
                final OrderCheckCallback missOrderCallback = new OrderCheckCallback() {
                    @Override
                    public void checkPass(OrderResultInfo info) {
                        List<String> oederIds = Collections.singletonList(info.getTransNo());
                        // 上报补单订单集合，一次补单发放完成后调用
                        VivoUnionSDK.reportOrderComplete(oederIds, true);
                    }
                };
                for (int i = 0, size = infos.size(); i < size; i++) {
                    OrderResultInfo info = infos.get(i);
                    if (info == null) {
                        continue;
                    }
                    //漏单的验证订单回调
                    checkOrderStatus(info, missOrderCallback);
                }
            }
        });
        VivoUnionSDK.registerAccountCallback(AppConfig.gameActivity(), new VivoAccountCallback() {

            @Override
            public void onVivoAccountLogin(String userName, final String openId, final String authToken) {
                ChannelLog.d("onVivoAccountLogin");
                // Once channelGameEnter has set hasEnterGame, later login events are dropped until
                // channelLogin clears it again.
                if(hasEnterGame){
                    //已进入游戏时忽略重复的登录回调
                    ChannelLog.d("onVivoAccountLogin duplicate removal");
                    return;
                }
                // Both outcomes go on to verification: success passes the age, failure passes -1,
                // which loginVerifyWithAag leaves out of the request.
                VivoUnionSDK.getRealNameInfo(AppConfig.gameActivity(), new VivoRealNameInfoCallback() {
                    @Override
                    public void onGetRealNameInfoSucc(boolean isRealName, int age) {
                        //获取实名信息成功
                        ChannelLog.d("onGetRealNameInfoSucc");
                        loginVerifyWithAag(true, authToken, age);
                    }

                    @Override
                    public void onGetRealNameInfoFailed() {
                        //获取实名信息失败
                        ChannelLog.d("onGetRealNameInfoFailed");
                        loginVerifyWithAag(false, authToken, -1);
                    }
                });
            }

            @Override
            public void onVivoAccountLogout(int logoutCode) {
                // Reports 0 whatever logoutCode is, carrying the code only in the message, e.g.
                // code 2 gives "vivo logout:2".
                if (logoutCallBack == null) {
                    return;
                }
                logoutCallBack.callLogoutResult(0, "vivo logout:" + logoutCode);
            }

            @Override
            public void onVivoAccountLoginCancel() {
                if (loginCallBack == null) {
                    return;
                }
                // -102 is the same code the verify-cancel path in loginVerifyWithAag sends, so the
                // game sees one cancel code for both.
                loginCallBack.onFailed(-102, "vivo login cancel");
            }
        });
        // Success is reported before hasInitSuccess is set, so an init call made from inside this
        // callback still sees hasInit and is dropped.
        callback.callInitResult(0, "vivo init successfully");
        hasInitSuccess = true;
    }

    @Override
    public void channelLogin(ILoginCallBack loginCallBack) {
        //替换上一次的回调
        PluginImpl.this.loginCallBack = loginCallBack;
        // Cleared so the next onVivoAccountLogin is handled rather than ignored as a duplicate.
        hasEnterGame = false;
        VivoUnionSDK.login(AppConfig.gameActivity());
    }

    @Override
    public void channelExitGame(final IExitGameCallBack callback) {
        // The exit dialog is shown by the vivo SDK; confirm reports 0 and cancel -112 to the
        // game's callback.
        VivoUnionSDK.exit(AppConfig.gameActivity(), new VivoExitCallback() {
            @Override
            public void onExitCancel() {
                callback.callExitResult(-112, "vivo exit cancel");
            }

            @Override
            public void onExitConfirm() {
                callback.callExitResult(0, "vivo exit successfully");
            }
        });
    }

    @Override
    public void channelPay(Integer amount, String gameProductId, String productName, String productDesc, String expend, String orderId,
                           String currency, String foreignSerial, String encodeOrder, final IPayCallBack callback) {
        try {
            // Pay fields come from encodeOrder, not from the method's own parameters. A missing
            // key or malformed JSON lands in the catch, which reports a pay failure.
            JSONObject jsonObject = new JSONObject(encodeOrder);
            // Read with getInt and turned back into text, e.g. orderAmount 600 in the JSON becomes
            // "600"; a value that cannot be read as an int throws JSONException.
            final String orderAmount = String.valueOf(jsonObject.getInt("orderAmount"));
            // Final so the pay callback can reuse it in the missed-order query.
            final String orderNumber = jsonObject.getString("cpOrderNumber");
            VivoPayInfo payInfo = new VivoPayInfo.Builder()
                    .setAppId(jsonObject.getString("appId"))
                    .setCpOrderNo(orderNumber)//cp订单号
                    .setExtInfo(jsonObject.getString("extInfo"))//透传字段
                    .setNotifyUrl(jsonObject.getString("notifyUrl"))//异步回调地址
                    .setOrderAmount(orderAmount)//单位：分
                    .setProductDesc(jsonObject.getString("productDesc"))
                    .setProductName(jsonObject.getString("productName"))
                    .setVivoSignature(jsonObject.getString("vivoSignature"))
                    .setExtUid(jsonObject.getString("extuid")) // 游戏用户ID
                    .build();

            VivoUnionSDK.payV2(AppConfig.gameActivity(), payInfo, new VivoPayCallback() {
                @Override
                public void onVivoPayResult(int resultCode, OrderResultInfo orderResultInfo) {
                    // Result codes map as: 0 reports this transaction complete to vivo and answers
                    // 0; -1 answers -108; -100 starts a missed-order query and answers -116; any
                    // other code answers -107.
                    if (resultCode == 0) {
                        //上报订单完成状态给vivo，上报当前成功的订单集合
                        List<String> oederIds = Collections.singletonList(orderResultInfo.getTransNo());
                        VivoUnionSDK.reportOrderComplete(oederIds, false);
                        callback.callPayResult(0, "vivo pay successfully");

                    } else if (resultCode == -1) {
                        callback.callPayResult(-108, "vivo pay cancel");
                    } else if (resultCode == -100) {

                        //补单
                        HashMap<String, String> params = new HashMap<>();
                        params.put("appId", appid);
                        params.put("cpId", cpId);
                        params.put("cpOrderNumber", orderNumber);
                        params.put("orderNumber", orderResultInfo.getTransNo());
                        params.put("orderAmount", orderAmount);
                        params.put("version", "1.0.0");

                        //用vivo提供的方法生成签名
                        String vivoSign = VivoSignUtils.getVivoSign(params, appKey);

                        VivoQueryOrderInfo.Builder builder = new VivoQueryOrderInfo.Builder(vivoSign);
                        builder.appId(appid)
                                .cpId(cpId)
                                .cpOrderNumber(orderNumber)
                                .orderNumber(orderResultInfo.getTransNo())
                                .orderAmount(orderAmount);

                        String vivoOpenId = ComboConfig.getOpenId();
                        // The query is skipped when the open id is empty; -116 is answered either
                        // way.
                        if (!TextUtils.isEmpty(vivoOpenId)) {
                            VivoUnionSDK.queryMissOrderResult(vivoOpenId);
                        }
                        // The game hears the result is not known yet (pay unknown, -116).
                        callback.callPayResult(-116, "vivo pay result unknown");
                    } else {
                        callback.callPayResult(-107, "vivo pay failed");
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // Answers -107, the same code as an unrecognized vivo pay result, so the game cannot
            // tell the two apart by code.
            callback.callPayResult(-107, "vivo pay failed");
        }
    }

    @Override
    public void channelGameEnter() {
        // Set first, so any vivo login event that arrives from now on is ignored.
        hasEnterGame = true;
        ComboConfig.RoleData data = ComboConfig.getRoleData();
        VivoUnionSDK.reportRoleInfo(new VivoRoleInfo(data.getRoleId(), data.getRoleLevel(), data.getRoleName(),
                data.getServerId(), data.getServerName()));

        // Missed orders are queried only when an open id is known and an init has started; a
        // throwable from the SDK is logged, not rethrown.
        if (!TextUtils.isEmpty(ComboConfig.getOpenId())) {
            try {
                if (!hasInit) {
                    return;
                }
                VivoUnionSDK.queryMissOrderResult(ComboConfig.getOpenId());
            } catch (Throwable t) {
                ChannelLog.e("vivo query miss order error");
            }
        }
    }

    @Override
    public void openForum() {
        VivoUnionSDK.jumpTo(VivoConstants.JumpType.FORUM);
    }

    //向服务器校验订单状态
    private void checkOrderStatus(final OrderResultInfo info, final OrderCheckCallback callback) {
        // Asks the combo server about the order by its cp order number; only onSuccess calls back,
        // passing the same info to checkPass.
        ChannelNetRequest.viVoCheckOrderStatus(info.getCpOrderNumber(), new ChannelNetRequest.CheckOrderStatusCallBack() {
            @Override
            public void onSuccess() {
                callback.checkPass(info);
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Lets the missed-order handler decide what to do once the server check for an order passes.
     */
    interface OrderCheckCallback {
        void checkPass(OrderResultInfo info);
    }

    /**
     * Builds {"authtoken": token, "age": n} when real-name info was fetched and {"authtoken":
     * token} otherwise, then, after 1000 ms on the main thread, sends it for combo login
     * verification. Results go to the loginCallBack stored at that moment: success passes the
     * verify entity, failure -101 with the server code and reason, cancel -102.
     */
    private void loginVerifyWithAag(final boolean getSuccess, final String authToken, final int age) {
        final JSONObject params = new JSONObject();
        try {
            params.put("authtoken", authToken);
            if (getSuccess) {
                params.put("age", age);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ChannelNetRequest.comboLoginVerify(params, new ChannelNetRequest.ComboVerifyCallBack() {
                    @Override
                    public void onSuccess(ChannelNetRequest.ComboLoginVerifyEntity verifyEntity) {
                        // While loginCallBack is null, the result is dropped without notice.
                        if (loginCallBack == null) {
                            return;
                        }
                        loginCallBack.onSuccess("vivo verify success", verifyEntity);
                    }

                    @Override
                    public void onFailed(int code, String reason) {
                        if (loginCallBack == null) {
                            return;
                        }
                        // E.g. server code 500 with reason "timeout" gives the message "vivo
                        // verify onFailed|500|timeout".
                        loginCallBack.onFailed(-101, "vivo verify onFailed|" + code + "|" + reason);
                    }

                    @Override
                    public void onCanceled() {
                        if (loginCallBack == null) {
                            return;
                        }
                        loginCallBack.onFailed(-102, "vivo verify cancel");
                    }
                });
            }
        }, 1000);
    }
}
