/*
 * Integer codes for error kinds: unknown is 100, a bad argument 3, a failed image upload 5 and
 * unauthorized 7.
 */
package com.bilibili.bplus.followingshare.api.entity;

public class ErrorCode {
    public static final int UNKNOW_CODE = 100;
    public static final int INCORRECT_ARG_CODE = 3;
    public static final int IMAGE_UPLOAD_INCORRECT_CODE = 5;
    public static final int UNAUTHORIZED = 7;
}
