/*
 * Gathers the fields of a post request: a control string, text, description, cover URL, source,
 * content type, and the sketch and extension already serialized to JSON strings. The nested
 * Builder collects them, converting a Sketch and an ExtraExtension to strings when their setters
 * are called, and build copies everything into a new request. isSupportType lets a caller check
 * that the content type is one of the two constants.
 */
package com.bilibili.bplus.followingshare.api.entity;

import org.json.JSONObject;

public class SketchRequest {
    public static final int VERTICAL_TYEP = 18;
    //普通动态
    public static final int NORMAL_TYEP = 12;

    private String ctrl;
    private String inputContent;  //动态文字内容
    private String description;  //描述
    private String converUrl;  //封面图片 url
    private String sketch;   //用于传输与元素相关联的数据
    private String extension;   //动态内容的拓展字段，存放一个JSONObject
    private String from;  //动态内容来源

    /**
     * This default holds only for an instance made with new SketchRequest(); build always
     * overwrites it with the builder's value.
     */
    private int contentType = NORMAL_TYEP;   //内容类型，默认

    public int getContentType() {
        return contentType;
    }

    public String getConverUrl() {
        return converUrl;
    }

    public String getCtrl() {
        return ctrl;
    }

    public String getDescription() {
        return description;
    }

    public String getExtension() {
        return extension;
    }

    public String getFrom() {
        return from;
    }

    public String getInputContent() {
        return inputContent;
    }

    public String getSketch() {
        return sketch;
    }

    /**
     * True only for 12 or 18. E.g. a request built without setContentType has type 0 and gives
     * false, while one made directly with the constructor keeps 12 and gives true.
     */
    public final boolean isSupportType() {
        return contentType == NORMAL_TYEP || contentType == VERTICAL_TYEP;
    }

    public static class Builder {
        String ctrl;
        String inputContent;  //动态文字内容
        String description;  //描述
        String converUrl;  //封面图片 url
        String sketch;   //用于传输与元素相关联的数据
        String extension;   //动态内容的拓展字段
        String from;  //动态内容来源
        int contentType;   //内容类型

        public Builder setContentType(int contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setConverUrl(String converUrl) {
            this.converUrl = converUrl;
            return this;
        }

        /**
         * Serializes at call time. A null sketch leaves any earlier value in place, while a sketch
         * whose fromJson returns null clears it to null.
         */
        public Builder setSketch(Sketch sketch) {
            if (sketch != null) {
                JSONObject object = sketch.fromJson();
                this.sketch =  object != null ?object.toString() : null;
            }
            return this;
        }

        public Builder setCtrl(String ctrl) {
            this.ctrl = ctrl;
            return this;
        }

        public Builder setInputContent(String inputContent) {
            this.inputContent = inputContent;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setFrom(String from) {
            this.from = from;
            return this;
        }

        /**
         * Same conversion as in MediaRequest.Builder: the extension runs at once, and a null extra
         * or a null result keeps the earlier string.
         */
        public final Builder setExtension(ExtraExtension extra) {
            if (extra != null) {
                PublishExtension publishExtension = new PublishExtension();
                publishExtension.appendExtraInterface(extra);

                JSONObject businessJO = publishExtension.fromJson();
                if(businessJO != null ){
                   extension = businessJO.toString();
                }
            }

            return this;
        }

        /**
         * Each call returns a new request holding the builder's current values.
         */
        public SketchRequest build() {
            SketchRequest sketchRequest = new SketchRequest();
            sketchRequest.inputContent = inputContent;
            sketchRequest.converUrl = converUrl;
            sketchRequest.description = description;
            sketchRequest.from = from;
            sketchRequest.sketch = sketch;
            sketchRequest.contentType = contentType;
            sketchRequest.ctrl = ctrl;
            sketchRequest.extension = extension;
            return sketchRequest;
        }
    }
}
