/*
 * Serves a WebView's chrome callbacks: it reports file-chooser requests and hands them to
 * WebViewFileChooserActivity, turns the returned Intent or camera capture into file URIs for the
 * page, forwards loading progress, and routes window open and close to an optional WindowCallback.
 * onShowFileChooser stores the pending callback and params, then starts the activity with this
 * client wrapped in a binder under WebViewConst.CHORME_CLIENT; receivedFileValue later answers
 * that stored callback and clears it. The camera path or URI set through the setters is the
 * fallback result when the picker returns no URIs. Each implemented method first asks the static
 * RuntimeDirector whether its index is redirected and, if so, returns the dispatched result
 * instead of running its own body.
 */
package com.torvinor.support.basewebview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.torvinor.support.basewebview.h5log.WebviewH5Log;
import com.torvinor.support.basewebview.h5log.WebviewType;
import com.landaRen.support.utils.LogUtils;
import com.landaren.combo.utils.JSONHelper;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class WebViewChromeClient extends VideoEnabledWebChromeClient {
    // 热修复补丁的方法重定向入口
    public static RuntimeDirector m__m;
    public Activity context;
    /**
     * Pending chooser callback from onShowFileChooser; it is non-null while a request is
     * unanswered and is cleared once receivedFileValue delivers a result.
     */
    public ValueCallback<Uri[]> callback;
    /**
     * Camera capture file path, set via setCameraPhotoPath; receivedFileValue tries it before
     * cameraPhotoUri when the picker returns no URIs.
     */
    public String cameraPhotoPath;
    public Uri cameraPhotoUri;
    /**
     * Params of the pending request, exposed through getFileChooserParams and cleared together
     * with callback.
     */
    public FileChooserParams params;
    public ProgressCallback progressCallback;
    public WindowCallback windowCallback;
    public WebviewType webviewType;
    public String webviewName;

    /**
     * Convenience constructor with no separate non-video view. The webview type and name arguments
     * are passed on to the main constructor, which stores them.
     */
    public WebViewChromeClient(Activity activity, VideoEnabledWebView webView, WebviewType webviewType, String webviewName) {
        this(activity, (View) null, webView, webviewType, webviewName);
    }

    /**
     * The activity is kept as the context for starting the chooser activity and for content
     * resolver queries; the views go to the video-enabled superclass.
     */
    public WebViewChromeClient(Activity activity, View activityNonVideoView, VideoEnabledWebView webView, WebviewType webviewType, String webviewName) {
        super(activityNonVideoView, webView);
        this.context = activity;
        this.webviewType = webviewType;
        this.webviewName = webviewName;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Redirect check: when index 0 is redirected, the dispatcher's Boolean replaces this
        // method's result; every method below opens with the same pattern under its own index.
        RuntimeDirector m__m = WebViewChromeClient.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            return (Boolean) m__m.invocationDispatch(0, this, webView, filePathCallback, fileChooserParams);
        }

        LogUtils.i("WebViewChromeClient onShowFileChooser.");

        // Report fields are added only when params exist; accept types are serialized to JSON and
        // the mode to its decimal text, so mode 1 becomes "1".
        HashMap<String, String> map = new HashMap<>();
        if (fileChooserParams != null) {
            map.put("file_chooser_params_hint", fileChooserParams.getFilenameHint());
            map.put("file_chooser_params_accept_types", JSONHelper.INSTANCE.toJSONString(fileChooserParams.getAcceptTypes()));
            map.put("file_chooser_params_mode", fileChooserParams.getMode() + "");
        }
        // The report is sent before any chooser state changes, so a request that replaces a
        // pending one is still logged.
        WebviewH5Log.INSTANCE.h5Report("webview_js_call_combo_show_file_choose", webviewName, map, webviewType);

        // A second request while one is pending completes the earlier callback with null, as if
        // cancelled, before it is replaced.
        if (this.callback != null) {
            LogUtils.w("Trying to show another file chooser before previous one finished. Discard previous upload!");
            this.callback.onReceiveValue(null);
        }

        this.callback = filePathCallback;
        this.params = fileChooserParams;

        LogUtils.i("Start file chooser context.");
        Bundle bundle = new Bundle();
        // The client is wrapped for putBinder so the started activity can reach this client and
        // the pending callback stored just above.
        bundle.putBinder(WebViewConst.CHORME_CLIENT, new ObjectWrapperForBinder(this));
        Intent intent = new Intent(context, WebViewFileChooserActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
        // Returning true tells WebView that this client takes charge of answering
        // filePathCallback.
        return true;
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
        RuntimeDirector m__m = WebViewChromeClient.m__m;
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, webView, progress);
            return;
        }
        // The superclass handles progress first; the optional listener is told afterwards with the
        // same values.
        super.onProgressChanged(webView, progress);
        if (progressCallback != null) {
            progressCallback.onProgressChanged(webView, progress);
        }
    }

    // 文件选择框返回
    public void receivedFileValue(Intent data, boolean hasTakenPhoto, boolean isCancel) {
        // Result order: URIs from the Intent first; if there are none, the stored camera path,
        // then the camera URI. A null Intent goes straight to that camera fallback.
        RuntimeDirector m__m = WebViewChromeClient.m__m;
        if (m__m != null && m__m.isRedirect(2)) {
            m__m.invocationDispatch(2, this, data, hasTakenPhoto, isCancel);
            return;
        }
        // A null result is what the page receives as a cancelled chooser.
        Uri[] results = null;
        if (data != null) {
            String dataString = data.getDataString();
            ArrayList<Uri> uris = new ArrayList<>();
            if (dataString != null) {
                //选择图片时返回路径
                uris.add(Uri.parse(dataString));
            } else {
                /*
                 * 多选图片时返回为null，需要转化url
                 * clipData 能取到多个item，每个item对应获取每张图片的uri
                 */
                ClipData clip = data.getClipData();
                // Multi-select: each ClipData item that has a URI is collected, so two picked
                // images give two entries.
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        Uri uri = clip.getItemAt(i).getUri();
                        if (uri != null) {
                            uris.add(uri);
                        }
                    }
                }
            }
            // No URIs from the Intent: the camera capture is used only when a photo was taken;
            // otherwise results stays null.
            if (uris.isEmpty()) {
                if (hasTakenPhoto && !TextUtils.isEmpty(cameraPhotoPath)) {
                    if (data.getClipData() != null) {
                        uriToFilename(data.getClipData().getItemAt(0).getUri());
                    }
                    // 优先使用自己存的路径
                    results = new Uri[]{Uri.parse(cameraPhotoPath)};
                } else if (hasTakenPhoto && cameraPhotoUri != null) {
                    if (data.getClipData() != null) {
                        uriToFilename(data.getClipData().getItemAt(0).getUri());
                    }
                    results = new Uri[]{cameraPhotoUri};
                }
            } else {
                // Above API level Q, each URI is turned into a file URI. Below that level, only
                // the Intent's data URI is used and ClipData items are not returned.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    ArrayList<Uri> resultUris = new ArrayList<>();
                    for (int i = 0; i < uris.size(); i++) {
                        Uri fileUri = uris.get(i);
                        // URIs containing this fixed file-provider authority fragment are kept as
                        // they are, with no path lookup or copy.
                        if (fileUri != null && fileUri.toString().contains(".miHoYo.sdk.webview.fileprovider")) {
                            resultUris.add(fileUri);
                            continue;
                        }
                        String filename = null;
                        // A cancelled result skips the path lookup, which sends every remaining
                        // URI to the copy branch.
                        if (!isCancel) {
                            filename = uriToFilename(fileUri);
                        }

                        if (filename != null) {
                            Uri uri = Uri.fromFile(new File(filename));
                            resultUris.add(uri);
                        } else {
                            InputStream inputStream = null;
                            try {
                                // 取不到路径时，将内容复制到临时文件
                                inputStream = context.getContentResolver().openInputStream(fileUri);
                                File temp = createTempFile(fileUri);
                                copyInputStreamToFile(inputStream, temp);
                                Uri uri = Uri.fromFile(temp);
                                if (uri != null) {
                                    resultUris.add(uri);
                                }
                            } catch (IOException e) {
                                LogUtils.e("Can not get correct path on disk storage.", e);
                            } finally {
                                try {
                                    if (inputStream != null) {
                                        inputStream.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // If every URI was dropped, this yields an empty array, not null.
                    results = resultUris.toArray(new Uri[0]);
                } else {
                    Uri uri = data.getData();
                    if (uri != null) {
                        results = new Uri[]{uri};
                    } else {
                        results = null;
                    }
                }
            }
        } else {
            // No Intent at all: the same camera fallback order applies, path before URI.
            if (hasTakenPhoto && cameraPhotoPath != null) {
                results = new Uri[]{Uri.parse(cameraPhotoPath)};
            } else if (hasTakenPhoto && cameraPhotoUri != null) {
                results = new Uri[]{cameraPhotoUri};
            } else {
                results = null;
            }
        }
        // The pending request is answered at most once. Clearing callback and params afterwards
        // keeps the next onShowFileChooser from treating it as still pending.
        if (callback != null) {
            callback.onReceiveValue(results);
        }
        callback = null;
        params = null;
    }

    private String uriToFilename(Uri uri) {
        RuntimeDirector m__m = WebViewChromeClient.m__m;
        if (m__m != null && m__m.isRedirect(3)) {
            return (String) m__m.invocationDispatch(3, this, uri);
        }
        // A null return means no disk path was found, which sends receivedFileValue to the copy
        // branch.
        return ProviderPathConverter.getPath(context, uri);
    }

    public Uri createImageUri() {
        RuntimeDirector m__m = WebViewChromeClient.m__m;
        if (m__m != null && m__m.isRedirect(4)) {
            return (Uri) m__m.invocationDispatch(4, this, ArrayHelper.EMPTY);
        }
        // An empty image row is inserted into the external MediaStore when external storage is
        // mounted, otherwise into the internal one, and the new row's content URI is returned.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return context.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    public File createImageFile() throws IOException {
        RuntimeDirector m__m = WebViewChromeClient.m__m;
        if (m__m != null && m__m.isRedirect(5)) {
            return (File) m__m.invocationDispatch(5, this, ArrayHelper.EMPTY);
        }
        // The name is IMAGE_ plus a yyyyMMdd_HHmmss stamp and an underscore, with a .png suffix.
        // createTempFile inserts random digits, so two calls within the same second still get
        // distinct files in the app's external pictures directory.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "IMAGE_" + timeStamp + "_";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".png",         /* suffix */
                storageDir      /* directory */
        );
    }

    public File createTempFile(Uri uri) throws IOException {
        RuntimeDirector m__m = WebViewChromeClient.m__m;
        if (m__m != null && m__m.isRedirect(6)) {
            return (File) m__m.invocationDispatch(6, this, uri);
        }
        // Looks up the provider's DISPLAY_NAME so the original name survives in the temp file's
        // suffix.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null, null);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = timeStamp + "_";
        String imageFile = "temp";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                // A missing column gives an empty name, so the suffix stays "temp".
                String displayName = index >= 0 ? cursor.getString(index) : "";
                if (displayName != null) {
                    // getName keeps only the last path segment: "dir/photo.jpg" becomes
                    // "photo.jpg", giving the suffix "tempphoto.jpg".
                    displayName = new File(displayName).getName();
                }
                imageFile += displayName;
            }
        } finally {
            // The cursor is closed even if reading it throws, before the file is created.
            if (cursor != null) {
                cursor.close();
            }
        }

        // The prefix is the timestamp plus an underscore; the random part from createTempFile sits
        // between it and the suffix.
        return File.createTempFile(
                imageFileName,  /* prefix */
                imageFile,      /* suffix */
                storageDir      /* directory */
        );
    }

    /**
     * The stored path is read by receivedFileValue only when a photo was taken and the picker
     * returned no URIs.
     */
    public void setCameraPhotoPath(String path) {
        RuntimeDirector m__m = WebViewChromeClient.m__m;
        if (m__m != null && m__m.isRedirect(7)) {
            m__m.invocationDispatch(7, this, path);
            return;
        }
        cameraPhotoPath = path;
    }

    public void setCameraPhotoUri(Uri cameraPhotoUri) {
        RuntimeDirector m__m = WebViewChromeClient.m__m;
        if (m__m != null && m__m.isRedirect(8)) {
            m__m.invocationDispatch(8, this, cameraPhotoUri);
            return;
        }
        this.cameraPhotoUri = cameraPhotoUri;
    }

    public String getCameraPhotoPath() {
        RuntimeDirector m__m = WebViewChromeClient.m__m;
        if (m__m != null && m__m.isRedirect(9)) {
            return (String) m__m.invocationDispatch(9, this, ArrayHelper.EMPTY);
        }
        return cameraPhotoPath;
    }

    public FileChooserParams getFileChooserParams() {
        RuntimeDirector m__m = WebViewChromeClient.m__m;
        if (m__m != null && m__m.isRedirect(10)) {
            return (FileChooserParams) m__m.invocationDispatch(10, this, ArrayHelper.EMPTY);
        }
        return params;
    }

    private void copyInputStreamToFile(InputStream inputStream, File file) {
        RuntimeDirector m__m = WebViewChromeClient.m__m;
        if (m__m != null && m__m.isRedirect(11)) {
            m__m.invocationDispatch(11, this, inputStream, file);
            return;
        }
        // Copies in 1024-byte chunks until read stops returning bytes. Failures are printed, not
        // thrown, so the caller still goes on to use the file.
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing again in finally covers the case where copying threw before the close above
            // ran.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setProgressCallback(ProgressCallback progressCallback) {
        RuntimeDirector m__m = WebViewChromeClient.m__m;
        if (m__m != null && m__m.isRedirect(12)) {
            m__m.invocationDispatch(12, this, progressCallback);
            return;
        }
        // Only one listener is held: a later call replaces it, and null turns forwarding off.
        this.progressCallback = progressCallback;
    }

    public void setWindowCallback(WindowCallback windowCallback) {
        RuntimeDirector m__m = WebViewChromeClient.m__m;
        if (m__m != null && m__m.isRedirect(13)) {
            m__m.invocationDispatch(13, this, windowCallback);
            return;
        }
        this.windowCallback = windowCallback;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        RuntimeDirector m__m = WebViewChromeClient.m__m;
        if (m__m != null && m__m.isRedirect(14)) {
            return (Boolean) m__m.invocationDispatch(14, this, view, isDialog, isUserGesture, resultMsg);
        }
        // A registered WindowCallback fully replaces the default handling, and its return value is
        // what WebView receives.
        if (windowCallback != null) {
            return windowCallback.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void onCloseWindow(WebView window) {
        RuntimeDirector m__m = WebViewChromeClient.m__m;
        if (m__m != null && m__m.isRedirect(15)) {
            m__m.invocationDispatch(15, this, window);
            return;
        }
        // The close is handled the same way: the callback when set, otherwise the superclass.
        if (windowCallback != null) {
            windowCallback.onCloseWindow(window);
        } else {
            super.onCloseWindow(window);
        }
    }

    /**
     * Lets a host handle child window creation and closing itself; it is registered through
     * setWindowCallback.
     */
    public interface WindowCallback {
        boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg);

        void onCloseWindow(WebView webView);
    }
}
