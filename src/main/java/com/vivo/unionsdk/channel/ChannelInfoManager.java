/*
 * Keeps a single process-wide channel info string: it takes a saved value or reads one, saves it,
 * sends it through CommandClient while the dynamic client is not ready, and asks the server
 * whether it is allowed before answering callers. Registered callbacks wait in a shared list until
 * a read result or a verdict arrives; they are then called on the main thread and the list is
 * cleared. init must run first, because it supplies the application context used for reading,
 * storing and verifying. channelInfoState caches the verdict, and only the allowed state is saved.
 */
package com.vivo.unionsdk.channel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.unionsdk.SettingsStore;
import com.vivo.unionsdk.cmd.CommandClient;
import com.vivo.unionsdk.cmd.SendChannelInfoCommand;
import com.vivo.unionsdk.dynamic.client.internal.ClientStateManager;
import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.report.EventReporter;
import com.vivounion.ic.channelreader.NetChannelReader;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reads the channel info, stores it, and verifies it for the registered callbacks.
 */
public class ChannelInfoManager implements ChannelInfoCallback {
    /**
     * Application context set by init; it stays null until then, which readChannelInfo checks.
     */
    private Context context;
    /**
     * Holder class: the instance is created on the first getInstance call, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final ChannelInfoManager instance = new ChannelInfoManager();
    }

    /**
     * True once a value is known, either from storage or from a read result; onReadResult ignores
     * further results while it is set.
     */
    private AtomicBoolean channelInfoSet = new AtomicBoolean(false);
    /**
     * Set when a network read starts; readChannelInfo returns early while it is true.
     */
    private AtomicBoolean channelInfoRequesting = new AtomicBoolean(false);
    private String channelInfo;
    // 0: not verified or verification failed, 1: allowed, 2: not allowed
    private int channelInfoState = 0;
    private String cachedChannelInfo = null;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Vector synchronizes each single add, get and clear; the list holds callers waiting for one
     * answer and is emptied after each notification.
     */
    private List<ChannelInfoCallback> callbacks = new Vector<>();

    @Override
    public void onReadResult(String channelInfo) {
        LOG.d("ChannelInfoManager", "onReadResult, need verify=" + callbacks.size());

        // readChannelInfo clears this flag before a network read, so that read's answer is
        // accepted, but a second result is not.
        if (channelInfoSet.get()) {
            LOG.d("ChannelInfoManager", "onReadResult, already set channel info!");
            return;
        }
        channelInfoSet.set(true);
        this.channelInfo = channelInfo;
        // Saving it lets the next init find a value and skip loading.
        SettingsStore.getInstance(context).saveChannelInfo(channelInfo);

        sendChannelInfoToApk();
        // Verification runs only when someone is waiting; otherwise it waits for the next
        // registerCallback.
        if (callbacks.size() > 0) {
            requestChannelInfo();
        }
    }

    public void init(Context context) {
        this.context =  context.getApplicationContext();
        this.channelInfo = SettingsStore.getInstance(this.context).getSavedChannelInfo();
        // An empty saved value starts a load with this object as callback; a saved value counts as
        // already set, and its saved verdict is restored with it.
        if (TextUtils.isEmpty(this.channelInfo)) {
            ChannelInfoLoader.load(this.context, this);
        } else {
            LOG.d("ChannelInfoManager", "init, has ever set channel info..");
            channelInfoSet.set(true);
            channelInfoState = SettingsStore.getInstance(this.context).getChannelState();
        }
    }

    public void readChannelInfo() {
        // Returns early when a value exists, when init has not set a context, or when a read is
        // pending; the answer arrives in onReadResult.
        if (!TextUtils.isEmpty(channelInfo)) {
            return;
        }

        if (context == null) {
            return;
        }

        if (channelInfoRequesting.get()) {
            return;
        }

        channelInfoSet.set(false);
        channelInfoRequesting.set(true);
        NetChannelReader.getChannelInfo(context, this.context.getPackageName(), this);
    }

    public void registerCallback(ChannelInfoCallback callback) {
        callbacks.add(callback);
        // With a known value, an allowed verdict is answered at once and any other state triggers
        // verification; otherwise the callback waits for onReadResult.
        if (channelInfoSet.get()) {
            if (channelInfoState == 1) {
                notifyCallbacks(cachedChannelInfo);
            } else {
                requestChannelInfo();
            }
        } else {
            LOG.d("ChannelInfoManager", "getCpChannelInfo, wait for channel read result");
        }
    }

    private ChannelInfoManager() {}

    private void sendChannelInfoToApk() {
        if (!TextUtils.isEmpty(channelInfo)) {
            if (!ClientStateManager.getInstance().isDynamicReady()) {
                SendChannelInfoCommand sendChannelInfoCommand = new SendChannelInfoCommand();
                sendChannelInfoCommand.setParams(channelInfo);
                CommandClient.getInstance().sendCommandToServer(this.context.getPackageName(), sendChannelInfoCommand);
                LOG.d("ChannelInfoManager", "callbackToApk, channelInfo=" + channelInfo);
            }
        }
    }

    public String getChannelInfo() {
        return this.channelInfo;
    }

    private void requestChannelInfo() {
        // Nothing to verify: waiting callbacks get an empty string, since notifyCallbacks maps
        // null to "".
        if (TextUtils.isEmpty(channelInfo)) {
            notifyCallbacks(null);
            return;
        }

        ChannelInfoVerifier.verify(context.getPackageName(), channelInfo, new ResultCallback() {
            @Override
            public void onResult(int code, String channelInfo) {
                // Maps the verifier code to a state: 0 becomes 2 (not allowed), 1 becomes 1
                // (allowed and saved), and any other code, such as -1 or -2, resets the state to 0
                // and reports that code as event 9019.
                if (code == 0) {
                    channelInfoState = 2;
                } else if (code == 1) {
                    channelInfoState = 1;
                    SettingsStore.getInstance(context).setChannelState(1);
                } else {
                    channelInfoState = 0;
                    EventReporter.report(context, "9019", String.valueOf(code));
                }

                notifyCallbacks(channelInfo);
            }
        });
    }

    private void notifyCallbacks(final String info) {
        if (callbacks.size() == 0) {
            return;
        }

        // Posting to the main looper runs callbacks on the main thread; channelInfoState is read
        // when the runnable runs, not when it is posted.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String callbackInfo = info == null ? "" : info;
                // For example, state 2 with message "x" passes "x" to the callbacks, while state 1
                // passes channelInfo whatever the message was.
                if (channelInfoState == 1) {
                    callbackInfo = channelInfo;
                }
                for (int i = 0; i < callbacks.size(); ++i) {
                    callbacks.get(i).onReadResult(callbackInfo);
                }
                // Clearing means each callback is called once per registration and must register
                // again for a new answer.
                callbacks.clear();
                LOG.d("ChannelInfoManager", "callbackToCp, channelInfo=" + callbackInfo);
            }
        });
    }
    public static ChannelInfoManager getInstance() {
        return SingletonHolder.instance;
    }

    public interface ResultCallback {
        /**
         * @param error 1 if the channel info is allowed, 0 if not, -1 or -2 if the request failed
         */
        void onResult(int error, String channelInfo);
    }
}
