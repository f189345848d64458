/*
 * Animation hooks for a webview's loading and reveal; each method is a no-op by default.
 */
package com.torvinor.support.basewebview.common.view

interface WebviewEventListener {

    fun startLoadingAnimation() {}

    fun loadingSuccessAnimation() {}

    fun loadingErrorAnimation() {}

    fun startShowWebviewAnimation() {}

}
