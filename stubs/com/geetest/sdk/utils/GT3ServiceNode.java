// Stands in for the GeeTest captcha SDK (com.geetest.sdk, not to be had): the service nodes it can
// reach.
package com.geetest.sdk.utils;

public enum GT3ServiceNode {
    NODE_CHINA,
    NODE_IPV6
}
