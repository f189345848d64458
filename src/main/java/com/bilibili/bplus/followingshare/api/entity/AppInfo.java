/*
 * Holds a client id, a secret and an optional topic id as mutable strings, read through getters
 * and changeable through setters.
 */
package com.bilibili.bplus.followingshare.api.entity;

public class AppInfo {
    private String clientId;
    private String secret;
    private String topicId;

    /**
     * Leaves topicId null, so getTopicId returns null unless setTopicId is called later.
     */
    public AppInfo(String clientId,String secret) {
        this.clientId = clientId;
        this.secret = secret;
    }

    public AppInfo(String clientId, String secret, String topicId) {
        this.clientId = clientId;
        this.secret = secret;
        this.topicId = topicId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getSecret() {
        return secret;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }
}
