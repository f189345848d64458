/*
 * Runs one file pick for a web page. onCreate unwraps the WebViewChromeClient from the intent's
 * binder extra. It starts the page's own chooser intent, or an openable GET_CONTENT of any type
 * when the client has no params. onActivityResult reports the outcome through receivedFileValue
 * and then finishes.
 */
package com.torvinor.support.basewebview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.webkit.WebChromeClient;

/**
 * Opens the system picker for a page's file input and hands the result back to the
 * WebViewChromeClient that started it (passed under WebViewConst.CHORME_CLIENT).
 */
public class WebViewFileChooserActivity extends Activity {
    private static final int REQUEST_CHOOSE_FILE = 1;
    private WebViewChromeClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IBinder binder = getIntent().getExtras() == null ? null : getIntent().getExtras().getBinder(WebViewConst.CHORME_CLIENT);
        // An ObjectWrapperForBinder keeps its object only within the same process. A missing extra
        // or any other object leaves client null, and the activity closes at once.
        if (binder instanceof ObjectWrapperForBinder && ((ObjectWrapperForBinder) binder).getData() instanceof WebViewChromeClient) {
            client = (WebViewChromeClient) ((ObjectWrapperForBinder) binder).getData();
        }
        if (client == null) {
            finish();
            return;
        }
        WebChromeClient.FileChooserParams params = client.getFileChooserParams();
        Intent intent;
        if (params != null) {
            intent = params.createIntent();
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        }
        try {
            startActivityForResult(intent, REQUEST_CHOOSE_FILE);
        } catch (ActivityNotFoundException e) {
            // With no app to handle the intent, the client gets a null result with the last flag
            // true, the same as for a cancelled pick.
            client.receivedFileValue(null, false, true);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOOSE_FILE && client != null) {
            // Data goes through only on RESULT_OK. A cancel sends null, with true as the last
            // argument.
            client.receivedFileValue(resultCode == RESULT_OK ? data : null, false, resultCode != RESULT_OK);
        }
        finish();
    }
}
