package com.landaren.notice

import android.view.MotionEvent
import com.landaren.combo.MHYCombo
import com.landaren.combo.interf.INoticeModule
import com.landaren.combo.language.MultiLangManager
import com.landaren.host.GameHost
import com.landaren.host.GameHostRunner
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The notice module's jobs for a role in the game: a player logs in and enters the game on a
 * server (CN env), then the notice stand-in's page and picture notices are shown and closed as the game asks.
 */
@RunWith(GameHostRunner::class)
// a sandbox (the host's process) of its own: the role that entered the game, its pop notice and
// picture list stay in the SDK's process state, which NoticeJobsTest checks without a role
@Config(instrumentedPackages = ["com.torvinor.module.notice"])
class RoleNoticeJobsTest {

    @Before
    fun enterGame() {
        GameHost.openGame()
        // the CN env: its server config (comboConfig) switches picture notices on
        GameHost.invoke("all_set_env", "0", -1)
        GameHost.invoke("login_init", "", 1)
        val from = GameHost.received().size
        GameHost.invoke("login_login", "", 2)
        GameHost.typeInto("账号 / 手机号 / 邮箱", "player1")
        GameHost.typeInto("密码", "secret1")
        GameHost.click("登录")
        // the user agreement follows the login (the combo config turns it on)
        GameHost.click(MultiLangManager.getString("accept"))
        assertNotNull(GameHost.awaitMessage("OnGetInvokeResponse", from, 10000))
        GameHost.invoke("login_enter_game", """{"server_id":"cn_gf01","role_id":"10001","role_name":"Hero","role_level":"12"}""", 3)
    }

    private fun reply(index: Int, from: Int): JSONObject {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            GameHost.received().drop(from).filter { it[1] == "OnGetInvokeResponse" }.map { JSONObject(it[2]) }
                .firstOrNull { it.optInt("index") == index }?.let { return JSONObject(it.getString("data")) }
            GameHost.settle(50, 200)
        }
        throw AssertionError("no reply to call $index")
    }

    @Test
    fun aMissingPageAnswersAnErrorThenTheNoticePageShowsForTheRoleAndCloses() {
        val windows = GameHost.windows().size
        // a page the notice server does not have: the code's own answer, and the notice closes
        GameHost.invoke("notice_set_notice_url", "https://announce-cn.example/missing.html?auth_appid=announcement", -1)
        GameHost.invoke("notice_show_notice", "{}", 6)
        val failed = reply(6, 0)
        assertEquals(-1, failed.getInt("ret"))
        assertEquals("network error", failed.getString("msg"))
        assertEquals(windows, GameHost.windows().size)

        GameHost.invoke("notice_set_notice_url", "https://announce-cn.example/index.html?auth_appid=announcement", -1)
        val from = GameHost.received().size
        GameHost.invoke("notice_show_notice", "{}", 4)
        GameHost.passTime(1000)

        val page = GameHost.servers().requests().last { it.path == "/announce-cn.example/index.html" }
        assertEquals("10001", page.params["uid"])
        assertEquals("cn_gf01", page.params["region"])
        assertEquals("announcement", page.params["auth_appid"])
        assertTrue(GameHost.windows().size > windows)

        GameHost.invoke("notice_close_notice", "", 5)
        val closed = reply(4, from)
        assertEquals(0, closed.getInt("ret"))
        assertEquals("game close notice", closed.getString("msg"))
        assertEquals(windows, GameHost.windows().size)
    }

    @Test
    fun theNoticePagesScriptCallsReachTheGameAndCloseThePage() {
        val windows = GameHost.windows().size
        // the page on the stand-in's own address, so that a report can go to the page's host
        GameHost.invoke("notice_set_notice_url", "${GameHost.servers().base()}/announce-cn.example/index.html?auth_appid=announcement", -1)
        GameHost.invoke("notice_show_notice", "{}", 4)
        GameHost.passTime(2000)
        val from = GameHost.received().size
        val post = { json: String -> GameHost.pageCall("MiHoYoSDKInvoke", "postMessage", json) }
        post("""{"type":"announceRedPoint","data":{"state":"true"}}""")
        post("""{"type":"announceImportantRedPoint","data":{"state":"false"}}""")
        val notes = GameHost.received().drop(from).filter { it[1] == "OnNotificationCallback" }.map { JSONObject(it[2]) }
        assertEquals(listOf("notice_red_point true", "notice_important_red_point false"), notes.map { it.getString("event") + " " + it.getString("param") })

        post("""{"type":"announceRequest","data":{"url":"${GameHost.servers().base()}/announce-cn.example/report?id=7"}}""")
        val report = { path: String ->
            val end = System.currentTimeMillis() + 5000
            while (GameHost.servers().requests().none { it.path == path } && System.currentTimeMillis() < end) {
                GameHost.settle(50, 200)
            }
            GameHost.servers().requests().last { it.path == path }
        }
        assertEquals("7", report("/announce-cn.example/report").params["id"])

        post("""{"type":"close"}""")
        assertEquals(windows, GameHost.windows().size)

        // shown with the game's own parameters: they go as x-rpc- headers to the page's own host only
        MHYCombo.noticeModule()!!.showAnnouncementWithSpecificParams(true, hashMapOf("uid" to "10001"), object : INoticeModule.IAnnouncementHandler {
            override fun onEvent(url: String) {}
        })
        GameHost.passTime(2000)
        post("""{"type":"announceRequest","data":{"url":"${GameHost.servers().base()}/announce-cn.example/params"}}""")
        assertEquals("10001", report("/announce-cn.example/params").headers["x-rpc-uid"])
        val elsewhere = GameHost.servers().base().replace("127.0.0.1", "localhost")
        post("""{"type":"announceRequest","data":{"url":"$elsewhere/elsewhere.example/params"}}""")
        assertNull(report("/elsewhere.example/params").headers["x-rpc-uid"])
        post("""{"type":"close"}""")
        assertEquals(windows, GameHost.windows().size)
    }

    /** A tap below the picture notice on top (the portrait picture closes on a tap outside it). */
    private fun tapBelowPicture() {
        val window = GameHost.windows().last()
        val y = window.height - 2f
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2f, y, 0))
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 2f, y, 0))
        GameHost.settle()
    }

    @Test
    fun pictureNoticesForTheRolesLevelShowOneAfterAnotherUntilClosed() {
        // the pictures fetched at enter_game (Glide) are ready once downloaded
        val end = System.currentTimeMillis() + 10000
        while (GameHost.servers().requests().count { it.path.contains("/img/") } < 2 && System.currentTimeMillis() < end) {
            GameHost.settle(50, 200)
        }
        GameHost.settle(500, 5000)
        val windows = GameHost.windows().size
        val from = GameHost.received().size
        assertEquals("true", GameHost.invokeReturn("notice_show_pop_image", "false"))
        GameHost.settle()

        val shown = { GameHost.received().drop(from).filter { it[1] == "OnNotificationCallback" && it[2].contains("notice_pop_image") } }
        assertEquals(1, shown().size)
        assertTrue(shown()[0][2].contains("101"))
        assertTrue(GameHost.windows().size > windows)
        tapBelowPicture()
        // the role's level (12) reaches both pictures' (from 5 and from 10)
        assertEquals(2, shown().size)
        assertTrue(shown()[1][2].contains("102"))
        tapBelowPicture()

        assertTrue(GameHost.received().drop(from).any { it[2].contains("notice_pic_close") })
        assertEquals(windows, GameHost.windows().size)
        assertTrue(GameHost.servers().requests().any { it.path.endsWith("/consumePopImage") && it.params["pic_id"] == "102" })
    }
}
