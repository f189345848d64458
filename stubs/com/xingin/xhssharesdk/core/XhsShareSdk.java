// Stand-in for the Xiaohongshu share SDK's XhsShareSdk, and through it for the Xiaohongshu app:
// a shared note is "received by the app" here: kept in received() and printed as
// "[xhs] received ..."; the app answers through the share callback, as it does, on the main
// thread. Registering needs an app key; a note without images is refused.
package com.xingin.xhssharesdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class XhsShareSdk {
    private static final List<XhsNote> received = new ArrayList<>();
    private static String appKey;
    private static XhsShareCallback shareCallback;

    public static void registerApp(Context context, String key, XhsShareGlobalConfig config,
                                   XhsShareRegisterCallback callback) {
        if (key == null || key.isEmpty()) {
            callback.onError(-1, "app key missing", null);
            return;
        }
        appKey = key;
        callback.onSuccess();
    }

    public static void setShareCallback(XhsShareCallback callback) {
        shareCallback = callback;
    }

    /** The notes the stand-in Xiaohongshu app has received, oldest first. */
    public static synchronized List<XhsNote> received() {
        return new ArrayList<>(received);
    }

    public static void shareNote(Context context, final XhsNote note) {
        final String sessionId = UUID.randomUUID().toString();
        final boolean accepted = appKey != null && note.getImageInfo() != null
                && !note.getImageInfo().images.isEmpty();
        if (accepted) {
            synchronized (XhsShareSdk.class) {
                received.add(note);
            }
            System.out.println("[xhs] received note " + note.getTitle() + " / " + note.getContent()
                    + " with " + note.getImageInfo().images.size() + " image(s)");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                XhsShareCallback callback = shareCallback;
                if (callback == null) {
                    return;
                }
                if (accepted) {
                    callback.onSuccess(sessionId);
                } else {
                    callback.onError2(sessionId, -20400001, -1, "note refused", null);
                }
            }
        });
    }
}
