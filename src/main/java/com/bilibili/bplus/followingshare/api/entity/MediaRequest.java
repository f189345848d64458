/*
 * Collects the text, local image paths, source, share business id and type, and a serialized
 * extension for a media post. The nested Builder gathers the values and build copies them into a
 * new MediaRequest, which exposes them only through getters. setExtension converts an
 * ExtraExtension to its JSON string through PublishExtension at the moment it is called.
 */
package com.bilibili.bplus.followingshare.api.entity;

import org.json.JSONObject;

public class MediaRequest {
    private String inputContent;
    private String[]  localImages ;
    private String from;
    private long shareBizId;
    private int shareBizType;
    private String extension;

    public String getExtension() {
        return extension;
    }

    /**
     * Each setter returns the builder so calls can chain; fields that are never set keep Java
     * defaults, null for strings and 0 for the id and type.
     */
    public static class Builder{
        String inputContent;
        String[]  localImages ;
        String from;
        long shareBizId;
        int shareBizType;
        String extension;
        public Builder setInputContent(String inputContent) {
            this.inputContent = inputContent;
            return this;
        }

        public Builder setLocalImages(String[] localImages) {
            this.localImages = localImages;
            return this;
        }

        public Builder setFrom(String from) {
            this.from = from;
            return this;
        }

        public Builder setSharebizId(long shareBizId) {
            this.shareBizId = shareBizId;
            return this;
        }

        public Builder setSharebizType(int type) {
            this.shareBizType = type;
            return this;
        }
         /**
          * Runs the extension at once, so later changes inside extra are not seen; a null extra or
          * a null result leaves any earlier string unchanged. E.g. an extra whose createBusiness
          * gives type 1 and rid 2 yields {"bottom":{"business":[{"type":1,"rid":2}]}} plus
          * whatever its appendExtra adds.
          */
         public final Builder setExtension(ExtraExtension extra){
            if(extra != null){
                PublishExtension publishExtension = new PublishExtension();
                publishExtension.appendExtraInterface(extra);
                JSONObject businessJO = publishExtension.fromJson();
                if(businessJO != null){
                    extension = businessJO.toString();
                }
            }
             return this;
        }

        /**
         * Each call makes a fresh request from the builder's current values, so one builder can
         * produce several requests; the localImages array reference is shared with them.
         */
        public MediaRequest build(){
            MediaRequest MediaRequest = new MediaRequest();
            MediaRequest.inputContent = inputContent;
            MediaRequest.localImages = localImages;
            MediaRequest.from = from;
            MediaRequest.shareBizId = shareBizId;
            MediaRequest.shareBizType = shareBizType;
            MediaRequest.extension = extension;
            return MediaRequest;
        }
    }

    public MediaRequest() {
    }

    public String getInputContent() {

        return inputContent;
    }

    public String[] getLocalImages() {
        return localImages;
    }

    /**
     * An unset or null source is reported as "game"; an empty string is returned as it is.
     */
    public String getFrom(){
        if(from == null){
            return "game";
        }
        return from;
    }

    public long getShareBizId() {
        return shareBizId;
    }

    public int getShareBizType() {
        return shareBizType;
    }
}
