package com.landaren.notice

import com.landaren.host.GameHost
import com.landaren.host.GameHostRunner
import com.torvinor.module.notice.NoticeHandler
import com.torvinor.support.basewebview.joypad.JoyPadConfig
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The notice module's jobs as the game calls them (TorviNor.invoke / invokeReturn), and the joypad
 * settings that the notice takes from the web module's calls, without a role in the game (the
 * notice page and picture notices of a role: RoleNoticeJobsTest).
 */
@RunWith(GameHostRunner::class)
class NoticeJobsTest {

    @Before
    fun openGame() {
        GameHost.openGame()
    }

    private fun reply(index: Int): JSONObject {
        val message = GameHost.awaitMessage("OnGetInvokeResponse", 0, 5000)
        val json = JSONObject(message!!)
        assertEquals(index, json.getInt("index"))
        return JSONObject(json.getString("data"))
    }

    @Test
    fun showNoticeWithoutAUrlAnswersUrlIsEmpty() {
        GameHost.invoke("notice_show_notice", "{}", 1)

        val data = reply(1)
        assertEquals(-1, data.getInt("ret"))
        assertEquals("url is empty", data.getString("msg"))
    }

    @Test
    fun closeNoticeAnswersTheGamesShowCall() {
        GameHost.invoke("notice_show_notice", "{}", 1)
        val from = GameHost.received().size
        GameHost.invoke("notice_close_notice", "", 2)

        val data = JSONObject(JSONObject(GameHost.awaitMessage("OnGetInvokeResponse", from, 5000)!!).getString("data"))
        assertEquals(0, data.getInt("ret"))
        assertEquals("game close notice", data.getString("msg"))
    }

    @Test
    fun showPopImageWithNoPictureDownloadedReturnsFalseAndCloses() {
        // (pictures are fetched when a role enters the game; the stand-in has them from level 5)
        assertEquals("false", GameHost.invokeReturn("notice_show_pop_image", "true"))

        assertTrue(GameHost.received().any { it[2].contains("notice_pic_close") })
    }

    @Test
    fun showPopNoticeWithoutAPendingPopNoticeReturnsFalse() {
        assertEquals("false", GameHost.invokeReturn("notice_show_pop_notice", ""))
    }

    @Test
    fun joypadSettingsReachTheWebPagesClampedAndTheNoticeAsGiven() {
        GameHost.invoke("web_set_joypad_enable", "5", -1)
        GameHost.invoke("web_set_joypad_close_button_type", "x", -1)

        assertEquals(1, JoyPadConfig.joyPadEnable)
        assertEquals(5, NoticeHandler.instance.joyPadEnable)
        assertEquals(1, JoyPadConfig.joyPadCloseButtonType)
    }
}
