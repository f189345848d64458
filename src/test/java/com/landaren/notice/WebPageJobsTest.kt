/*
 * Drives web pages through the two ways a game opens them, the web module and the static
 * MiHoYoWebview calls, and checks what the game is told and how many windows are open. Each page
 * is named by a key such as "news" or "event", and every later call for that page uses the same
 * key; for the static calls the order is init, load, show, close. GameHost.settle runs the queued
 * work between steps. The window count taken before opening is the baseline that closing must
 * restore. Two helpers work as a pair: showEventPage returns the shown page's WebView, and
 * shareFromPage counts the shares one script call causes.
 */
package com.landaren.notice

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.webkit.WebView
import com.landaRen.sdk.webview.MiHoYoWebview
import com.landaren.combo.MHYCombo
import com.landaren.host.GameHost
import com.landaren.host.GameHostRunner
import com.sina.weibo.sdk.openapi.WBAPIFactory
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * A web page opened, shown and closed as a game does it: through the web module
 * (MHYCombo.webViewModule) and through the static Unity web view API (MiHoYoWebview); the page
 * comes from the notice stand-in, and the game hears of it under the web view's name.
 */
@RunWith(GameHostRunner::class)
class WebPageJobsTest {

    /**
     * Every test passes GameHost.game() as the page's host, so the game is opened before each one.
     */
    @Before
    fun openGame() {
        GameHost.openGame()
    }

    @Test
    fun theWebModuleLoadsShowsAndClosesAPage() {
        val web = MHYCombo.webViewModule()!!
        // Showing must raise this count, and closing must bring it back to exactly this number.
        val windows = GameHost.windows().size

        web.load(GameHost.game(), "https://announce-cn.example/index.html", "news")
        GameHost.settle()
        // Index 0 searches everything received so far, waiting up to 5000 ms; the finish message
        // carries the loaded URL.
        assertEquals("https://announce-cn.example/index.html", GameHost.awaitMessage("OnGetWebViewPageFinish", 0, 5000))
        // The server log records the fetch with the host folded into the path.
        assertTrue(GameHost.servers().requests().any { it.path == "/announce-cn.example/index.html" })

        web.show("news")
        GameHost.settle()
        assertTrue(GameHost.windows().size > windows)

        web.close("news")
        GameHost.settle()
        // Closing reports the word "close" as the message body.
        assertEquals("close", GameHost.awaitMessage("OnGetWebViewPageClose", 0, 5000))
        assertEquals(windows, GameHost.windows().size)
    }

    @Test
    fun theUnityWebApiOpensShowsAndClosesAPage() {
        val windows = GameHost.windows().size

        MiHoYoWebview.init(GameHost.game(), "event")
        MiHoYoWebview.load("event", "https://announce-cn.example/notice/1")
        GameHost.settle()
        MiHoYoWebview.show("event")
        GameHost.settle()
        assertTrue(GameHost.windows().size > windows)

        MiHoYoWebview.close("event")
        GameHost.settle()
        // Each received entry holds a target name and a message; keeping those for "event" must
        // give exactly finish then close, in that order.
        val toEvent = GameHost.received().filter { it[0] == "event" }.map { it[1] }
        assertEquals(listOf("OnGetWebViewPageFinish", "OnGetWebViewPageClose"), toEvent)
        assertEquals(windows, GameHost.windows().size)
    }

    @Test
    fun aPageForTheOtherOrientationOpensInItsOwnActivity() {
        MiHoYoWebview.init(GameHost.game(), "wide")
        // The landscape query is the one difference from the other tests; the assertion below
        // expects the page in a separate WebActivity window.
        MiHoYoWebview.load("wide", "https://announce-cn.example/index.html?win_direction=landscape")
        GameHost.settle()
        MiHoYoWebview.show("wide")
        GameHost.settle()
        // The failure message lists every open window.
        assertTrue(GameHost.windows().toString(), GameHost.windows().any { it.toString().contains("[WebActivity]") })

        MiHoYoWebview.close("wide")
        GameHost.settle()
        assertEquals("close", GameHost.awaitMessage("OnGetWebViewPageClose", 0, 5000))
    }

    @Test
    fun anUnreachablePageIsReportedToTheGameAsAnError() {
        MiHoYoWebview.init(GameHost.game(), "broken")
        // Names under the .invalid top-level domain never resolve, so this load fails.
        MiHoYoWebview.load("broken", "http://notice.invalid/index.html")
        GameHost.settle()

        // The error body is JSON; the failing host only has to appear somewhere in it.
        val error = JSONObject(GameHost.awaitMessage("OnGetWebViewPageError", 0, 5000)!!)
        assertTrue(error.toString(), error.toString().contains("notice.invalid"))
    }

    /** The game inits (the share module starts then) and shows a page as "event"; answers its WebView. */
    private fun showEventPage(): WebView {
        GameHost.invoke("login_init", "", 1)
        // Waiting for the init reply makes init finish before the page opens.
        GameHost.awaitMessage("OnGetInvokeResponse", 0, 5000)
        MiHoYoWebview.init(GameHost.game(), "event")
        MiHoYoWebview.load("event", "https://announce-cn.example/notice/1")
        GameHost.settle()
        MiHoYoWebview.show("event")
        GameHost.settle()
        // The WebView inside the named page is the one whose script runs shareFromPage's call and
        // whose shadow records the answer.
        return MiHoYoWebview.get("event")!!.contentWebView!!.webView
    }

    /** The page's script shares a text; answers how many shares reached the Weibo app. */
    private fun shareFromPage(): Int {
        // Counting first makes the result only this call's shares, e.g. 3 before and 4 after
        // answers 1.
        val before = WBAPIFactory.received().size
        // Calls postMessage on the page's "MiHoYoSDKInvoke" interface as a script would; "shared"
        // is the function the result is sent back to.
        GameHost.pageCall("MiHoYoSDKInvoke", "postMessage",
            """{"type":"onMenuShare","callback":"shared","data":{"platform":1,"type":1,"content":"Come and play"}}""")
        GameHost.passTime(1000)
        return WBAPIFactory.received().size - before
    }

    @Test
    fun aPagesShareCallReachesTheWeiboAppAndItsResultThePage() {
        val page = showEventPage()
        assertEquals(1, shareFromPage())
        assertEquals("Come and play", WBAPIFactory.received().last().getString("text"))
        // The last script run in the page must be the "shared" callback with retcode 0.
        assertTrue(shadowOf(page).lastEvaluatedJavascript, shadowOf(page).lastEvaluatedJavascript.startsWith("shared({\"retcode\":0"))
    }

    @Test
    fun aPagesShareCallStillWorksAfterAPopupItOpenedCloses() {
        val page = showEventPage()
        // the page's script opens a popup (window.open), then the popup closes itself
        val popup = page.WebViewTransport()
        // The arguments say the popup is not a dialog and comes from a user gesture.
        shadowOf(page).webChromeClient.onCreateWindow(page, false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, popup))
        GameHost.settle()
        // The popup that closes is the WebView found in the transport; the opener's share must
        // still count 1 afterwards.
        shadowOf(page).webChromeClient.onCloseWindow(popup.webView)
        GameHost.settle()

        assertEquals("the opener's share call reaches the Weibo app", 1, shareFromPage())
    }
}
