/*
 * Handles the font-list response by choosing the font named after the caller's language, or
 * zh-cn.ttf if that is missing. It then either marks the bundled assets font as usable, when its
 * MD5 equals the server's, or downloads the chosen font through DownloadHelper. The local file
 * uses the converted normal name of the font.
 */
package com.landaren.combo.font

import android.content.Context
import com.torvinor.support.base.entity.FontRootEntity
import com.landaRen.support.utils.FontNameUtils
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.info.SDKInfo

class ComboFontManagerDownloadFontClosure2(
    internal val context: Context,
) : ComboResponseCallback<FontRootEntity>() {

    override fun onSuccess(response: FontRootEntity?) {
        val fontList = response?.fonts
        // An empty or missing list ends here with only a warning, so no font is selected or
        // downloaded.
        if(fontList.isNullOrEmpty()) {
            LogUtils.w("font list in response is null or empty: $fontList")
            return
        }
        //这里做兼容处理，找不到当前语言的字体时回退到zh-cn.ttf
        val fontName = "${SDKInfo.callerInfo.language}.ttf"
        var targetFont = fontList.firstOrNull {
            it.name == fontName
        }
        // Example: language "en-us" looks for "en-us.ttf" first and then "zh-cn.ttf". If neither
        // is listed, nothing below runs.
        if (targetFont == null) {
            targetFont = fontList.firstOrNull {
                it.name == "zh-cn.ttf"
            }
        }
        if (targetFont != null) {
            LogUtils.d("target font to download exists, name=${targetFont.name}")
            //本地文件名使用转换后的普通名
            val localFontNormalName = FontNameUtils.shortToNormalFontName(targetFont.name)
            // The name is dropped from the ready set before checking or downloading, so it is not
            // treated as ready while it may be replaced.
            if (ComboFontManager.readyFontPath.contains(localFontNormalName)) {
                ComboFontManager.readyFontPath.remove(localFontNormalName)
            }
            val localFontPath = ComboFontManager.getFontParentPath(context) + localFontNormalName
            val localFontMd5 = ComboFontManager.calcAssetsFontMD5(context, localFontNormalName)
            // A null or blank assets hash never counts as a match, so the font is downloaded in
            // that case.
            if (!localFontMd5.isNullOrBlank() && localFontMd5 == targetFont.md5) {
                LogUtils.d("font[${targetFont.name}] is the same to assets font")
                ComboFontManager.useAssetsFont = true
                return
            }
            // The download result goes to a handler built from the local name and this callback.
            DownloadHelper.instance.start(targetFont.url, localFontPath, targetFont.md5, ComboFontManagerDownloadFontOnSuccessInlinedRunLambda2x1(localFontNormalName, this))
        }
    }

    /**
     * Only logs the failure and makes no retry or fallback here.
     */
    override fun onFailure(errCode: Int, t: Throwable) {
        LogUtils.w("download font failed, with errCode=$errCode, msg=${t.message}")
    }
}
