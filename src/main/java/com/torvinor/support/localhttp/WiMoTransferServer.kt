/*
 * Serves font files and sdk assets over HTTP on port 1221 using NanoHTTPD. A /font/ path is read
 * from the font directory unless assets fonts are in use. Any other path, or a font file that
 * fails to open, falls back to the assets under sdk. Every reply has status 200, is chunked and
 * carries CORS headers.
 */
package com.torvinor.support.localhttp

import android.content.Context
import com.torvinor.framework.utils.ComboLog
import com.landaren.combo.font.ComboFontManager
import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

/**
 * Description : 本地服务器
 */
class WiMoTransferServer(private val mContext: Context) : NanoHTTPD(PORT) {

    companion object {
        const val PORT = 1221
    }

    override fun serve(session: IHTTPSession?): Response {
        ComboLog.d("serve:${Thread.currentThread()}|" + session?.uri)
        var inputStream: InputStream? = null
        if (session != null && session.uri != null) {
            // 不允许通过 ".." 读取字体目录以外的文件
            if (session.uri.startsWith("/font/") && !session.uri.contains("..") && !ComboFontManager.useAssetsFont) {
                try {
                    // For /font/a.ttf this opens getFontParentPath(mContext) plus a.ttf. Open
                    // errors are swallowed so that the assets fallback runs.
                    val file = File(
                            ComboFontManager.getFontParentPath(mContext) +
                                    session.uri.replaceFirst("/font/", "")
                    )
                    inputStream = FileInputStream(file)
                } catch (ue: Exception) {
                }
            }

            // 回退到 assets 中的资源
            if (inputStream == null) {
                try {
                    // Here /font/a.ttf becomes sdk/font/a.ttf; if this open also fails,
                    // inputStream stays null.
                    inputStream = mContext.assets.open("sdk" + session.uri)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }


        val resp = newChunkedResponse(
                Response.Status.OK,
                "",
                inputStream)
        // Lets a page from any origin read the response cross-origin.
        resp.addHeader("Access-Control-Allow-Origin", "*")
        resp.addHeader("Access-Control-Allow-Headers", "X-Requested-With")
        resp.addHeader("Access-Control-Allow-Methods", "PUT,POST,GET,DELETE,OPTIONS")
        return resp
    }

    /**
     * 启动服务器
     * @Throws IOException
     */
    @Throws(IOException::class)
    override fun start() {
        super.start()
        ComboLog.d("start")
    }

    override fun stop() {
        super.stop()
        ComboLog.d("stop")
    }
}
