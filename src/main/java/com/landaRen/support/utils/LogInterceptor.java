/*
 * Callback contract for receiving one log entry: its time, level, tag and message.
 */
package com.landaRen.support.utils;

/**
 * 日志拦截器。
 */
public interface LogInterceptor {
    void logDeliver(long time, int level, String tag, String message);
}
