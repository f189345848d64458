// Stand-in for the Weibo share SDK's MultiImageObject: several images of one Weibo share.
package com.sina.weibo.sdk.api;

import android.net.Uri;
import java.util.ArrayList;

public class MultiImageObject {
    public ArrayList<Uri> imageList;
}
