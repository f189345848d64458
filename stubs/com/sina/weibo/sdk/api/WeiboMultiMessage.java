// Stand-in for the Weibo share SDK's WeiboMultiMessage: what one share hands to the Weibo app;
// it travels between activities as a Bundle.
package com.sina.weibo.sdk.api;

import android.net.Uri;
import android.os.Bundle;
import java.util.ArrayList;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
    public MultiImageObject multiImageObject;

    public Bundle writeToBundle(Bundle bundle) {
        if (textObject != null) {
            bundle.putString("text", textObject.text);
        }
        if (imageObject != null) {
            bundle.putString("image_path", imageObject.imagePath);
            bundle.putString("image_description", imageObject.description);
            bundle.putByteArray("image_data", imageObject.imageData);
        }
        if (mediaObject != null) {
            bundle.putString("web_identify", mediaObject.identify);
            bundle.putString("web_title", mediaObject.title);
            bundle.putString("web_description", mediaObject.description);
            bundle.putByteArray("web_thumb", mediaObject.thumbData);
            bundle.putString("web_action_url", mediaObject.actionUrl);
            bundle.putString("web_default_text", mediaObject.defaultText);
        }
        if (multiImageObject != null) {
            bundle.putParcelableArrayList("multi_images", multiImageObject.imageList);
        }
        return bundle;
    }

    public void readFromBundle(Bundle bundle) {
        if (bundle.containsKey("text")) {
            textObject = new TextObject();
            textObject.text = bundle.getString("text");
        }
        if (bundle.containsKey("image_path") || bundle.containsKey("image_data")) {
            imageObject = new ImageObject();
            imageObject.imagePath = bundle.getString("image_path");
            imageObject.description = bundle.getString("image_description");
            imageObject.imageData = bundle.getByteArray("image_data");
        }
        if (bundle.containsKey("web_action_url")) {
            mediaObject = new WebpageObject();
            mediaObject.identify = bundle.getString("web_identify");
            mediaObject.title = bundle.getString("web_title");
            mediaObject.description = bundle.getString("web_description");
            mediaObject.thumbData = bundle.getByteArray("web_thumb");
            mediaObject.actionUrl = bundle.getString("web_action_url");
            mediaObject.defaultText = bundle.getString("web_default_text");
        }
        ArrayList<Uri> images = bundle.getParcelableArrayList("multi_images");
        if (images != null) {
            multiImageObject = new MultiImageObject();
            multiImageObject.imageList = images;
        }
    }
}
