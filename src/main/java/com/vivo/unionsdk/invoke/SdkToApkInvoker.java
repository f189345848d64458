/*
 * Binds to the AIDL service in the com.vivo.sdkplugin app and relays commands and callbacks
 * between this process and that service. initInvoker posts a delayed bind on the main looper. When
 * the service connects, onServiceConnected registers either the legacy account/pay callbacks or
 * the client callback, depending on the service app's version. It then reports result 0 on the
 * first connect, or after a disconnect it resends registration, login state and any pending
 * command. Failed binds or registrations go through reconnectToServer, which may start
 * PullActivity and gives up with result 3 after three bind attempts.
 */
package com.vivo.unionsdk.invoke;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.vivo.plugin.aidl.ExecuteServiceAIDL;
import com.vivo.plugin.aidl.IAccountCallBack;
import com.vivo.plugin.aidl.IClient;
import com.vivo.plugin.aidl.IPayAndRechargeCallBack;
import com.vivo.plugin.aidl.ISinglePayCallBack;
import com.vivo.sdkplugin.account.AccountInfo;
import com.vivo.sdkplugin.account.AccountManager;
import com.vivo.unionsdk.cmd.BaseCommand;
import com.vivo.unionsdk.cmd.ClientReconnectRemoteCommand;
import com.vivo.unionsdk.cmd.CommandClient;
import com.vivo.unionsdk.cmd.RestoreLoginStateCommand;
import com.vivo.unionsdk.manager.UnionManager;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

public class SdkToApkInvoker extends BaseInvoker {
    /**
     * Built on the main looper so the legacy AIDL callbacks, which arrive on binder threads, can
     * hand their results to UnionManager on the main thread.
     */
    private Handler handler;
    /**
     * Null until onServiceConnected runs, and set back to null by onServiceDisconnected; callers
     * of getExecuteService must expect null.
     */
    private ExecuteServiceAIDL executeService = null;
    private int apkVersion = 0; //执行AIDL服务apk的版本号；
    private boolean isReconnecting = false; //是否正在做重连的动作；
    private BaseCommand pendingCommand = null; //重新连上服务器后，希望跟着服务器一起执行的Command
    private boolean pullActivityShown = false; //是否出现过PullActivity了
    private int retryCount; //重试的次数

    /**
     * apkVersion selects the registration protocol in onServiceConnected and drives
     * isOldApkVersion and isApkVersionBelow600.
     */
    public SdkToApkInvoker(Context context,String packageName, int clientId, int apkVersion,BaseInvoker.InvokerCallback callback) {
        super(context, packageName, clientId,callback);
        this.apkVersion = apkVersion;
        handler = new Handler(context.getMainLooper());
    }

    /**
     * Returns whether bindService accepted the request; the actual connection arrives later
     * through serviceConnection.
     */
    private boolean bindLoginService() {
        Intent intent = new Intent("com.vivo.plugin.aidl.service");
        intent.setPackage("com.vivo.sdkplugin");
        intent.setComponent(new ComponentName("com.vivo.sdkplugin","com.vivo.plugin.aidl.LoginAccInfoService"));
        return this.context.bindService(intent,this.serviceConnection,Context.BIND_AUTO_CREATE);
    }

    /**
     * The flag is set only after startActivity returns, so a failed launch leaves it false and the
     * next reconnectToServer will try again.
     */
    private void startPullActivity() {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.vivo.sdkplugin","com.vivo.sdkplugin.core.compunctions.activity.PullActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
            pullActivityShown = true; //避免再次startPullActivity；
        } catch (Exception ex) {
            LOG.e("SdkToApkInvoker","antiPullUp is failed");
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Marking isReconnecting here makes the next onServiceConnected restore state instead
            // of reporting initial success.
            LOG.i("SdkToApkInvoker","onServiceDisconnected, name = " + name);
            SdkToApkInvoker.this.executeService = null;
            SdkToApkInvoker.this.isReconnecting = true;
            UnionManager.getInstance().onRemoteDisconnected();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Once the binder is wrapped, one of two registration paths runs, chosen by the
            // service app's version.
            SdkToApkInvoker.this.executeService = ExecuteServiceAIDL.Stub.asInterface(service);
            try {
                // Versions below 600 take the legacy path: separate account, pay and single-pay
                // stubs plus the current screen orientation.
                if(SdkToApkInvoker.this.apkVersion < 600) {
                    SdkToApkInvoker.this.executeService.registerCallBack(context.getPackageName(), accountCallBack,
                            payCallBack, SdkToApkInvoker.this.context.getResources().getConfiguration().orientation,
                            singlePayCallBack);
                }else{
                    // Newer services get a single IClient stub plus a fresh local Binder; a Binder
                    // object lives in this process, so the service can watch it to learn when this
                    // process dies.
                    SdkToApkInvoker.this.executeService.registerClient(clientCallback, context.getPackageName(), SdkToApkInvoker.this.packageName, SdkToApkInvoker.this.clientId, 4771);
                    //向服务端注册本进程的死亡通知
                    SdkToApkInvoker.this.executeService.registerProcessDeath(new Binder(), context.getPackageName());
                }
            }
            catch (RemoteException e) {
                // A failed registration counts as a lost connection; the early return skips
                // resetting isReconnecting, so it keeps its value for the next connect.
                LOG.e("SdkToApkInvoker",
                        "onServiceConnected, RemoteException reconnectToServer mIsShowPullActivity = " +
                                SdkToApkInvoker.this.pullActivityShown + ", mRetryCount = " + SdkToApkInvoker.this.retryCount);
                SdkToApkInvoker.this.reconnectToServer();
                e.printStackTrace();
                return;
            }

            LOG.i("SdkToApkInvoker","onServiceConnected, mIsReconnect = " + SdkToApkInvoker.this.isReconnecting);
            //说明onServiceConnected就是从onServiceDisconnected过来的；
            if (!SdkToApkInvoker.this.isReconnecting) {
                //连接服务器成功！
                SdkToApkInvoker.this.callback.onResult(0);
            }
            else {
                //重连后，重新向服务器注册；
                CommandClient.getInstance().sendCommandToServer(SdkToApkInvoker.this.context.getPackageName(),
                        new ClientReconnectRemoteCommand());
                //重连后，恢复登陆信息；
                AccountInfo accountInfo = AccountManager.getInstance().getAccountByPkg(SdkToApkInvoker.this.context.getPackageName());
                // The account for this package is looked up locally and replayed to the service so
                // it regains the login without a new sign-in.
                if (accountInfo != null) {
                    LOG.d("SdkToApkInvoker","onServiceConnected, login opid=" + accountInfo.getOpId());
                    RestoreLoginStateCommand restoreLoadIngStateCommand = new RestoreLoginStateCommand();
                    restoreLoadIngStateCommand.setCommandPrams(accountInfo);
                    // A parent account is attached only if it is still known by UUID; a missing
                    // parent is skipped and the child is restored alone.
                    if(accountInfo.hasParent()){
                        AccountInfo prtAccountInfo = AccountManager.getInstance().getAccountByUuid(accountInfo.getParentUuid());
                        if(prtAccountInfo != null){
                            LOG.d("SdkToApkInvoker","onServiceConnected, prt opid=" + prtAccountInfo.getOpId());
                            restoreLoadIngStateCommand.addParentParam(prtAccountInfo);
                        }
                    }
                    CommandClient.getInstance().sendCommandToServer(SdkToApkInvoker.this.context.getPackageName(),restoreLoadIngStateCommand);
                }
                // pendingCommand is cleared once sent, so it goes out on one reconnect only.
                if (SdkToApkInvoker.this.pendingCommand != null) {
                    //由于连接失败，造成一个普通的命令发送不出去；特别保存住，一并重新向服务器发送；
                    BaseCommand command = SdkToApkInvoker.this.pendingCommand;
                    SdkToApkInvoker.this.pendingCommand = null;
                    CommandClient.getInstance().sendCommandToServer(SdkToApkInvoker.this.context.getPackageName(),
                            command);
                }
            }
            // Reset on both paths so a later connect is treated as a reconnect only after another
            // onServiceDisconnected.
            SdkToApkInvoker.this.isReconnecting = false;
        }
    };

    /**
     * Each call increments retryCount and recurses while a bind fails and the count is below 3.
     * Starting from 0, three failures give counts 1, 2 and 3, and at 3 the method reports 3. On
     * success or give-up, both retryCount and pullActivityShown are reset, so the next reconnect
     * starts fresh and may show PullActivity again.
     */
    private void reconnectToServer() {
        // Within one retry sequence PullActivity is started at most once after a successful
        // launch, because the flag stays true until the sequence ends.
        if (!this.pullActivityShown) {
            startPullActivity();
        }
        this.retryCount += 1;
        if (bindLoginService()) {
            this.pullActivityShown = false;
            this.retryCount = 0;
            return;
        }
        if (this.retryCount < 3) {
            this.reconnectToServer();
            return;
        }
        this.pullActivityShown = false;
        this.retryCount = 0;
        if (callback != null) {
            callback.onResult(3);
        }
    }

    @Override
    public void initInvoker() {
        LOG.init(LOG.LopPrefix.SDKTOAPK);
        // On non-vivo devices PullActivity is started before binding.
        if (!Helpers.isVivoMobile()) {
            //非vivo手机先拉起PullActivity
            startPullActivity();
        }
        Runnable bindTask = new Runnable() {
            @Override
            public void run() {
                boolean result = SdkToApkInvoker.this.bindLoginService();
                LOG.i("SdkToApkInvoker","initInvoker, mApkVersion = " + SdkToApkInvoker.this.apkVersion + ", result=" + result);
                // After a failed first bind, reconnectToServer adds up to three more attempts, as
                // long as no earlier sequence left retryCount at 3 or more.
                if(!result && SdkToApkInvoker.this.retryCount < 3) {
                    SdkToApkInvoker.this.reconnectToServer();
                    return;
                }
            }
        };
        // The bind runs 100 ms later on the main looper rather than inside initInvoker.
        handler.postDelayed(bindTask,100L);
    }

    /**
     * Only one command is held: a second reconnect before the service reconnects overwrites the
     * first pending command.
     */
    public void reconnect(BaseCommand command) {
        LOG.i("SdkToApkInvoker","reconnect remote server.. command = " + command);
        //保存此命令，待重新连上服务器后一并发送到服务器。
        this.pendingCommand = command;
        this.reconnectToServer();
    }

    /** 以新的clientId重新向服务端注册客户端*/
    public void reRegisterClient(int clientId) {
        try{
            // clientId is stored before the remote call, so later reconnects use the new id even
            // if this registration fails; a null executeService throws NullPointerException, which
            // is caught and logged like any other failure.
            this.clientId = clientId;
            //todo sdkversion
            this.executeService.registerClient(this.clientCallback, this.context.getPackageName(),
            this.packageName, this.clientId,4771);
        }catch(Exception ex) {
            LOG.e("SdkToApkInvoker","Exception, e = " + ex);
        }
    }

    public boolean isOldApkVersion() {
        // The threshold is 620, separate from the 600 cut-off that selects the registration
        // protocol.
        return this.apkVersion < 620;
    }

    public int getApkVersion() {
        return this.apkVersion;
    }

    public ExecuteServiceAIDL getExecuteService() {
        return this.executeService;
    }

    public boolean isApkVersionBelow600() {
        return this.apkVersion < 600;
    }

    /*ApkCallback*/
    private IClient clientCallback = new IClient.Stub() {
        @Override
        public void doCommandCallback(int commandType, String commandData) {
            CommandClient.getInstance().onReceiveServerCommand(commandType,commandData,true);
        }
    };

    /**
     * Legacy account callbacks (registered only for services below version 600); both cancel paths
     * report a login failure with code "0".
     */
    private IAccountCallBack accountCallBack = new IAccountCallBack.Stub(){
        @Override
        public void loginCancel() {
            LOG.i("SdkToApkInvoker","Compat Account Callback: loginCancel-------------");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    UnionManager.getInstance().onLoginFail("0");
                }
            });
        }

        @Override
        public void loginResult(final String uuid, final String openId, final String userName) {
            LOG.i("SdkToApkInvoker","Compat Account Callback: loginResult-------------");
            // The AccountInfo is built on the binder thread, but AccountManager records it on the
            // main thread before UnionManager is told of success, so listeners can already find
            // the account.
            final AccountInfo accountInfo = new AccountInfo();
            accountInfo.setUuid(uuid);
            accountInfo.setOpenId(openId);
            accountInfo.setUserName(userName);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    AccountManager.getInstance().onRemoteLogin(SdkToApkInvoker.this.context.getPackageName(),
                            accountInfo,null);
                    UnionManager.getInstance().onLoginSuccess(accountInfo);
                }
            });
        }

        @Override
        public void updateCancel() {
            LOG.i("SdkToApkInvoker","Compat Account Callback: updateCancel-------------");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    UnionManager.getInstance().onLoginFail("0");
                }
            });
        }
    };

    /**
     * Legacy pay and recharge callbacks. Success reports a plain result; a failure with code
     * "6001" uses the boolean overload; any other code is passed through as-is.
     */
    private IPayAndRechargeCallBack payCallBack = new IPayAndRechargeCallBack.Stub(){
        @Override
        public void payResult(final String transNo, final boolean success,final String resultCode,
                              String orderNo, String metaData) {
            LOG.i("SdkToApkInvoker","Compat Pay Callback: payResult, t = " + transNo + ", result_code = " + resultCode);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    OrderResultInfo orderResultInfo = new OrderResultInfo.Builder().transNo(transNo).build();
                    if(success){
                        UnionManager.getInstance().onPayResult(orderResultInfo,false);
                    }else {
                        if("6001".equals(resultCode)){
                            UnionManager.getInstance().onPayResult(orderResultInfo, false, false);
                        }else{
                            UnionManager.getInstance().onPayResult(orderResultInfo,resultCode,false);
                        }
                    }
                }
            });
        }

        @Override
        public void rechargeResult(String transNo, final boolean success,final String resultCode,
                                   String orderNo, String metaData) {
            LOG.i("SdkToApkInvoker","Compat Recharge Callback: rechargeResult, result_code = " + resultCode);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(success){
                        // Recharge results carry no OrderResultInfo, so null is passed on all
                        // three branches.
                        UnionManager.getInstance().onPayResult(null,false);
                    }else {
                        if("6001".equals(resultCode)){
                            UnionManager.getInstance().onPayResult(null, false, false);
                        }else{
                            UnionManager.getInstance().onPayResult(null,resultCode,false);
                        }
                    }
                }
            });
        }
    };

    //单独支付回调；处理流程跟支付回调一样
    private ISinglePayCallBack singlePayCallBack =  new ISinglePayCallBack.Stub(){
        @Override
        public void payResult(final String transNo, final boolean success,final String resultCode,
                              String orderNo, String metaData) {
            LOG.i("SdkToApkInvoker","Compat Signle Pay Callback: payResult, t = " + transNo + ", result_code = " + resultCode);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    OrderResultInfo orderResultInfo = new OrderResultInfo.Builder().transNo(transNo).build();
                    if(success){
                        UnionManager.getInstance().onPayResult(orderResultInfo,false);
                    }else {
                        // Same "6001" branching as payCallBack.payResult, so changes to one should
                        // be mirrored in the other.
                        if("6001".equals(resultCode)){
                            UnionManager.getInstance().onPayResult(orderResultInfo, false, false);
                        }else{
                            UnionManager.getInstance().onPayResult(orderResultInfo,resultCode,false);
                        }
                    }
                }
            });
        }
    };
}
