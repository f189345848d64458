/*
 * Describes the element a post links to: title, texts, cover and target URLs, and a business id
 * and type, serialized by fromJson with snake_case keys. An optional SketchExtension set through
 * appendExtra gets the finished object last and may add or replace keys.
 */
package com.bilibili.bplus.followingshare.api.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Sketch {
    public String title;      //标题
    public String descText;   //文字描述
    public String text;       // 文字 标签
    public long bizId = -1;   //-1 表示不写入 biz_id
    public int bizType;
    public String coverUrl;    //封面url
    public String targetUrl;
    private SketchExtension extraExtension ;

    public void appendExtra (SketchExtension extra) {
        this.extraExtension = extra;
    }

    public final JSONObject fromJson() {
        try {
            JSONObject sketch = new JSONObject();
            // A null string field removes its key, so an unset title leaves no "title" key in the
            // result.
            sketch.put("title", title);
            sketch.put("desc_text", descText);
            sketch.put("text", text);
            // The default bizId of -1 leaves out "biz_id" entirely, while 0 or any other value is
            // written; "biz_type" is always written, 0 when unset.
            if (bizId != -1) {
                sketch.put("biz_id", bizId);
            }
            sketch.put("biz_type", bizType);
            sketch.put("cover_url", coverUrl);
            sketch.put("target_url", targetUrl);

            if(extraExtension != null) {
                extraExtension.appendExtra(sketch);
            }
            return sketch;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
