/*
 * Enforces a server-reported play-time limit for one account. init stores the context and openId
 * and sends the first online request. Every successful response is handled on the main thread:
 * accountType-1 data with time left restarts a countdown and schedules a poll after
 * pollIntervalMinutes, and any load failure also schedules a poll, so requests keep repeating.
 * When the server reports no time left, or the countdown finishes, showAntiAddictionAttention
 * runs; it either opens an in-app jump page or, when WebManager reports no resumed login, kills
 * the process after two seconds. init must come first, since context and openId are read without
 * checks.
 */
package com.vivo.sdkplugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.sdkplugin.model.AntiAddictionData;
import com.vivo.sdkplugin.parser.ResponseParser2;
import com.vivo.unionsdk.RequestUrls;
import com.vivo.unionsdk.manager.WebManager;
import com.vivo.unionsdk.net.DataLoadListener;
import com.vivo.unionsdk.net.HttpClient;
import com.vivo.unionsdk.net.LoadError;
import com.vivo.unionsdk.net.ResponseData;
import com.vivo.unionsdk.report.EventReporter;
import com.vivo.unionsdk.storage.SharedPrefsHelper;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.NetworkUnit;
import com.vivo.unionsdk.utils.UrlHelpers;

import java.util.HashMap;

public class AntiAddictionManager {
    private static final String TAG = "AntiAddictionManager";

    private Context context;
    private String openId;
    private AntiAddictionData accountData = new AntiAddictionData();
    /**
     * Delay between polls. It starts at 10 and is replaced only by a positive pollInterval from a
     * response.
     */
    private long pollIntervalMinutes = 10;
    /**
     * Set before any branch runs and never cleared in this class, so the attention flow runs at
     * most once per manager instance.
     */
    private boolean attentionShown = false;

    /**
     * At most one timer is live: each accepted response cancels the previous one before creating a
     * new one.
     */
    private RealNameCountTimer countTimer;
    /**
     * Bound to the main looper, so response handling, polls and the delayed process kill all run
     * on the main thread and share fields without locking.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pollRunnable;

    /**
     * 为false且有网络时拉起网页登录页
     */
    private boolean useWebLogin = true;

    public void showAntiAddictionAttention(){
        LOG.i(TAG, "showAntiAddictionAttention: isForeGround " + WebManager.getInstance().hasResumedLogin());
        if (attentionShown) {
            return;
        }
        attentionShown = true;
        HashMap<String, String> statItem = new HashMap<>();
        statItem.put("key", "00083|114");
        // When no login is resumed, the event is reported with status 3 and the process is killed
        // 2000 ms later instead of opening a page.
        if (!WebManager.getInstance().hasResumedLogin()) {
            // 游戏非前台，则延迟杀进程
            statItem.put("status", "3");
            EventReporter.report(statItem, context);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Helpers.killCurrentProcess();
                }
            }, 2000);
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            HashMap<String, String> params = new HashMap<>();
            // The first branch is taken whenever useWebLogin is true or there is no network, so
            // the second branch needs both useWebLogin false and a connection.
            if (useWebLogin || !NetworkUnit.isNetConnected(context)) {
                statItem.put("status", "1");
                params.put("j_type", String.valueOf(1004));
                if (null != accountData) {
                    params.put("prompt", accountData.getPrompt());
                }
                params.put("clientPkg", context.getPackageName());
            } else {
                statItem.put("status", "2");
                params.put("webUrl", "https://joint.vivo.com.cn/game-subaccount-login");
                params.put("forceKillGame", "true");
                params.put("j_type", String.valueOf(1001));
            }
            EventReporter.report(statItem, context);
            // HashMap.put replaces the existing entry, so the first branch's clientPkg is
            // rewritten with the same value, while the second branch gets clientPkg only here.
            params.put("clientPkg", context.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(UrlHelpers.appendParams("vivounion://union.vivo.com/openjump", params)));
            // Restricting the intent to this app's own package means only the app's own activities
            // can resolve the vivounion jump URI.
            intent.setPackage(context.getPackageName());
            context.startActivity(intent);
        } catch (Exception e) {
            LOG.e(TAG, "showAntiAddictionAttention: "+e);
        }
    }

    public void requestAntiAddictionData() {
        LOG.i(TAG, "online request");
        HashMap<String, String> params = new HashMap<>();
        fillCommonParams(params);
        HttpClient.request(RequestUrls.ANTI_ADDICTION_ONLINE, params, new DataLoadListener() {
            @Override
            public void onDataLoadSucceeded(ResponseData responseData) {
                LOG.i(TAG, "antiOnline requestDatas success");
                handleResponse(responseData);
            }

            @Override
            public void onDataLoadFailed(LoadError error) {
                LOG.i(TAG, "antiOnline requestDatas error :" + error.toString());
                // A failed first request is retried through the regular poll after
                // pollIntervalMinutes.
                schedulePoll();
            }
        }, new ResponseParser2());
    }

    /**
     * The previous pending poll is removed before a new one is posted, so repeated responses or
     * failures leave at most one poll queued. With the default of 10 minutes the delay is 600000
     * ms.
     */
    private void schedulePoll() {
        try {
            handler.removeCallbacks(pollRunnable);
        } catch (Exception e) {
            LOG.i(TAG, "poolGetTime error：" + e);
        }
        long delay = pollIntervalMinutes * 60 * 1000;
        pollRunnable = new Runnable() {
            @Override
            public void run() {
                requestPollData();
            }
        };
        handler.postDelayed(pollRunnable, delay);
    }

    /**
     * 保存参数并发起首次请求
     */
    public void init(Context context, String openId, boolean useWebLogin) {
        LOG.i(TAG, "echoInterface: ");
        // These fields must be set before the request below, because fillCommonParams reads
        // context and openId.
        this.context = context;
        this.openId = openId;
        this.useWebLogin = useWebLogin;
        requestAntiAddictionData();
    }

    private void fillCommonParams(HashMap<String, String> params) {
        params.put("openid", openId);
        // isThird=1 is added only when the device check in Helpers returns false.
        if (!Helpers.isVivoMobile()) {
            params.put("isThird", "1");
        }
        params.put("gamePackage", context.getPackageName());
        params.put("requestFrom", "0");
        UrlHelpers.appendDeviceParams(context, params);
    }

    private void requestPollData() {
        HashMap<String, String> params = new HashMap<>();
        fillCommonParams(params);
        // uuid and accountType from the last accepted response are sent only once a response with
        // a non-empty uuid has been stored.
        if (accountData != null && !TextUtils.isEmpty(accountData.getUuid())) {
            params.put("uuid", accountData.getUuid());
            params.put("accountType", String.valueOf(accountData.getAccountType()));
        }
        HttpClient.request(RequestUrls.ANTI_ADDICTION_POLL, params, new DataLoadListener() {
            @Override
            public void onDataLoadFailed(LoadError error) {
                schedulePoll();
            }

            @Override
            public void onDataLoadSucceeded(ResponseData responseData) {
                handleResponse(responseData);
            }
        }, new ResponseParser2());
    }

    private void handleResponse(final ResponseData responseData) {
        LOG.i(TAG, "dealData: ");
        // Posting to the main handler moves timer and field updates off whatever thread delivers
        // the HTTP callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Other response types fall through without scheduling a poll, so the polling
                // chain stops there.
                if (responseData instanceof AntiAddictionData) {
                    AntiAddictionData data = (AntiAddictionData) responseData;
                    // 只处理账号类型为1的数据
                    if (data.getAccountType() != 1) {
                        return;
                    }
                    accountData = data;
                    int gameTime = data.getGameTime();
                    // A zero or negative remaining time skips the timer and the poll and goes
                    // straight to the attention flow.
                    if (gameTime <= 0) {
                        // 可玩时间为0，直接弹出防沉迷提示
                        showAntiAddictionAttention();
                        return;
                    }
                    int interval = data.getPollInterval();
                    if (interval > 0) {
                        pollIntervalMinutes = interval;
                    }
                    if (null != countTimer) {
                        countTimer.cancel(); // 先取消
                    }
                    // gameTime is in minutes, and the long literal keeps the multiplication from
                    // overflowing int above 35791 minutes. For example, 45 minutes gives 2700000
                    // ms, ticking every 30 s.
                    countTimer = new RealNameCountTimer(gameTime * 60000L, 30 * 1000L);
                    countTimer.start();
                    schedulePoll();
                }
            }
        });
    }

    private class RealNameCountTimer extends CountDownTimer2 {
        private boolean warned = false;

        public RealNameCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            LOG.i("RealNameCountTimer", "RealNameCountTimer: onTick : " + millisUntilFinished);
            // This rounds up to whole minutes, so any remaining time from 540001 to 600000 ms
            // reads as 10. With 30 s ticks, one or two ticks land in that window, and warned
            // limits each timer to one toast.
            int minutes = (int) ((millisUntilFinished + 59999) / 60000);
            if (minutes == 10 && !warned) {
                warned = true;
                SharedPrefsHelper shared = new SharedPrefsHelper(context);
                String message = shared.getString("antiAddictionAttention", "距离游戏下线还有10分钟");
                showToast(message);
            }
        }

        @Override
        public void onFinish() {
            LOG.i("RealNameCountTimer", "RealNameCountTimer onFinish: ");
            showAntiAddictionAttention();
        }
    }

    private void showToast(String message) {
        // The toast is skipped when WebManager reports no resumed login.
        if (!WebManager.getInstance().hasResumedLogin()) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The holder class is initialised on the first getInstance call, so the single instance is
     * created lazily, and the JVM's class-initialisation guarantees make that creation
     * thread-safe.
     */
    public static class InstanceHolder {
        public static final AntiAddictionManager instance = new AntiAddictionManager();
    }

    public static AntiAddictionManager getInstance() {
        return InstanceHolder.instance;
    }

}
