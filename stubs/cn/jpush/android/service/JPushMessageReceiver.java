// Stand-in for the push SDK's JPushMessageReceiver: the host subclasses it and declares it in the
// manifest (action cn.jpush.android.intent.RECEIVE_MESSAGE). The JPushInterface stand-in answers
// every operation with a broadcast to it, and onReceive turns that broadcast into the callback
// the SDK would call.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import java.util.ArrayList;
import java.util.LinkedHashSet;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String op = intent.getStringExtra(JPushInterface.EXTRA_OP);
        if (op == null) {
            return;
        }
        switch (op) {
            case JPushInterface.OP_REGISTER:
                onRegister(context, intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID));
                // onConnected(true) follows every registration answer. The SDK calls it whenever
                // its connection to the push server changes, including with false when that
                // connection is lost.
                onConnected(context, true);
                break;
            case JPushInterface.OP_TAGS:
            case JPushInterface.OP_CHECK_TAG:
            case JPushInterface.OP_ALIAS: {
                ArrayList<String> tagList = intent.getStringArrayListExtra(JPushInterface.EXTRA_TAGS);
                JPushMessage message = new JPushMessage(
                        intent.getIntExtra(JPushInterface.EXTRA_SEQUENCE, 0),
                        intent.getIntExtra(JPushInterface.EXTRA_ERROR_CODE, 0),
                        intent.getStringExtra(JPushInterface.EXTRA_ALIAS),
                        tagList == null ? null : new LinkedHashSet<>(tagList),
                        intent.getStringExtra(JPushInterface.EXTRA_CHECK_TAG),
                        intent.getBooleanExtra(JPushInterface.EXTRA_CHECK_RESULT, false));
                if (JPushInterface.OP_TAGS.equals(op)) {
                    onTagOperatorResult(context, message);
                } else if (JPushInterface.OP_CHECK_TAG.equals(op)) {
                    onCheckTagOperatorResult(context, message);
                } else {
                    onAliasOperatorResult(context, message);
                }
                break;
            }
            case JPushInterface.OP_ARRIVED:
            case JPushInterface.OP_OPENED:
            case JPushInterface.OP_DISMISSED: {
                NotificationMessage message = new NotificationMessage();
                message.notificationId = intent.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 0);
                message.notificationTitle = intent.getStringExtra(JPushInterface.EXTRA_TITLE);
                message.notificationContent = intent.getStringExtra(JPushInterface.EXTRA_CONTENT);
                message.notificationExtras = intent.getStringExtra(JPushInterface.EXTRA_EXTRAS);
                if (JPushInterface.OP_ARRIVED.equals(op)) {
                    onNotifyMessageArrived(context, message);
                } else if (JPushInterface.OP_OPENED.equals(op)) {
                    onNotifyMessageOpened(context, message);
                } else {
                    onNotifyMessageDismiss(context, message);
                }
                break;
            }
            default:
                break;
        }
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
