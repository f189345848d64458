// Stands in for the TapTap login SDK (com.taptap.sdk, not to be had): it hands the result of the TapTap app's
// login screen (onActivityResult) to the registered callback.
package com.taptap.sdk;

import android.content.Intent;

public class CallBackManager {
    TapTapLoginCallback<LoginResponse> callback;

    public static class Factory {
        public static CallBackManager create() {
            return new CallBackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
