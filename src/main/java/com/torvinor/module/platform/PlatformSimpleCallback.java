/*
 * Generic two-outcome callback that carries one typed value on success and another typed value on
 * failure.
 */
package com.torvinor.module.platform;

public interface PlatformSimpleCallback<S, F> {
    void onSuccess(S s);

    void onFailed(F f);
}
