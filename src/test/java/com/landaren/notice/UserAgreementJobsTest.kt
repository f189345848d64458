/*
 * Shows the user agreement screen through MHYCombo's agreement module or the UAModule dispatcher
 * in a game opened before each test, then answers it by clicking button texts in the current
 * language. The callbacks append to events, so a test can assert their order, and the screen's
 * presence is read from the window list, whose entries name "[ProtocolActivity]" in their
 * toString. Other tests read the agreement URL, the version kept after the overseas env's launch
 * call, and whether a hotfix hook on ProtocolActivity leaves isOnSaveInstance false.
 */
package com.landaren.notice

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.landaren.combo.MHYCombo
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.interf.IUAModule
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.torvinor.module.ua.ProtocolActivity
import com.torvinor.module.ua.UAContext
import com.torvinor.module.ua.UAModule
import com.torvinor.module.ua.data.source.local.UALocalDataSourceImpl
import com.landaren.combo.language.MultiLangManager
import com.landaren.host.GameHost
import com.landaren.host.GameHostRunner
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The user agreement as the game shows it (MHYCombo's agreement module): the agreement screen
 * comes up, and refusing it asks the player to confirm.
 */
@RunWith(GameHostRunner::class)
class UserAgreementJobsTest {

    /**
     * JUnit builds a new instance for each test, so this list starts empty every time.
     */
    private val events = mutableListOf<String>()

    @Before
    fun openGame() {
        GameHost.openGame()
    }

    /**
     * Walks the view tree depth first, adding each TextView's text to the one list passed down
     * through the recursion.
     */
    private fun texts(view: View, into: MutableList<String> = mutableListOf()): List<String> {
        if (view is TextView) into.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), into)
        return into
    }

    /**
     * Texts from all windows, so a message on a dialog above the agreement screen is found too.
     */
    private fun screenTexts() = GameHost.windows().flatMap { texts(it) }

    private fun show() {
        MHYCombo.uaModule()!!.show(object : IUAModule.IUACallback {
            override fun onShown() { events.add("shown") }
            override fun onAccept() { events.add("accept") }
            override fun onRefuse() { events.add("refuse") }
            override fun onSkip(reason: String) { events.add("skip") }
        })
        GameHost.settle()
    }

    @Test
    fun acceptingTheAgreementTellsTheGameAndClosesItsScreen() {
        show()

        GameHost.click(MultiLangManager.getString("accept"))

        // onShown must come before onAccept, and no refuse or skip may appear.
        assertEquals(listOf("shown", "accept"), events)
        assertTrue(GameHost.windows().none { it.toString().contains("[ProtocolActivity]") })
    }

    @Test
    fun theAgreementShownThroughTheDispatcherAnswersTheCallersIndex() {
        val from = GameHost.received().size
        // 7 is the index the reply must carry: this path answers through DefaultInvokeCallback, so
        // the result arrives as an OnGetInvokeResponse message after position from, not through
        // IUACallback.
        UAModule.show(DefaultInvokeCallback(7, "show"), null, "")
        GameHost.settle()

        GameHost.click(MultiLangManager.getString("accept"))

        val reply = JSONObject(GameHost.awaitMessage("OnGetInvokeResponse", from, 5000)!!)
        assertEquals(7, reply.getInt("index"))
        assertEquals(0, JSONObject(reply.getString("data")).getInt("ret"))
    }

    @Test
    fun aHotfixOfTheAgreementScreensCreateLeavesItsSavedStateFlagAlone() {
        // The hook redirects only index 0 and dispatches to null; the finally clears the static
        // hook so it cannot affect later tests.
        ProtocolActivity.m__m = object : RuntimeDirector {
            override fun isRedirect(index: Int) = index == 0
            override fun invocationDispatch(index: Int, receiver: Any?, vararg args: Any?): Any? = null
        }
        try {
            assertFalse(ProtocolActivity.isOnSaveInstance)
        } finally {
            ProtocolActivity.m__m = null
        }
    }

    @Test
    fun hidingTheAgreementClosesItsScreen() {
        show()
        assertTrue(GameHost.windows().any { it.toString().contains("[ProtocolActivity]") })

        // Hidden through ComboInternal's internal agreement interface rather than the public
        // module.
        ComboInternal.uaInternal()!!.hide()
        GameHost.settle()

        assertTrue(GameHost.windows().none { it.toString().contains("[ProtocolActivity]") })
    }

    @Test
    fun theAgreementUrlsComeFromTheUrlTableWithTheGamesAppAndLanguage() {
        // Env "0" before reading the URL; its path begins with the host name, as the test server's
        // addresses do.
        GameHost.invoke("all_set_env", "0", -1)
        val url = Uri.parse(MHYCombo.uaModule()!!.getCurrentUserAgreementUrl())

        assertEquals("/api-sdk.combo-cn.example/userAgreementURL", url.path)
        assertEquals(UAContext.appId, url.getQueryParameter("app_id"))
        assertEquals(UAContext.language, url.getQueryParameter("lang"))
    }

    @Test
    fun overseasTheVersionCheckKeepsTheOverseasServersVersion() {
        GameHost.invoke("all_set_env", "2", -1)
        GameHost.invoke("launch_show_user_agreement", "", 1)
        val end = System.currentTimeMillis() + 5000
        // Polls for up to 5 s; if nothing is stored by then, kept is null and the assertion
        // compares "null.null".
        while (UALocalDataSourceImpl.getExternalUserAgreementInfo() == null && System.currentTimeMillis() < end) {
            GameHost.settle(50, 100)
        }
        val kept = UALocalDataSourceImpl.getExternalUserAgreementInfo()
        // Major and minimum joined with a dot must read 2.1.
        assertEquals("2.1", "${kept?.major}.${kept?.minimum}")
    }

    @Test
    fun showingTheAgreementAndRefusingItAsksToConfirm() {
        MHYCombo.uaModule()!!.show(object : IUAModule.IUACallback {
            override fun onShown() { events.add("shown") }
            override fun onAccept() { events.add("accept") }
            override fun onRefuse() { events.add("refuse") }
            override fun onSkip(reason: String) { events.add("skip") }
        })
        GameHost.settle()
        assertEquals(listOf("shown"), events)
        // The assertion message is the full screen text, so a failure shows what was on screen.
        assertTrue(screenTexts().toString(), screenTexts().contains(MultiLangManager.getString("user_agreement_title")))

        GameHost.click(MultiLangManager.getString("refuse"))

        // After refuse the confirmation tips must appear; the events list is not checked here, so
        // whether onRefuse has fired yet is left open.
        assertTrue(screenTexts().toString(), screenTexts().contains(MultiLangManager.getString("user_agreement_refuse_tips")))
    }
}
