package com.torvinor.support.base

import android.content.Context
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject
import java.util.regex.Pattern

object Tools {
    /**
     * When this is null, or isRedirect reports false for a method's index, that method runs its
     * own body.
     */
    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * 获取assets下 json 并进行转化
     * @param name String
     */
    fun getConfigMapJson(context: Context, name: String): Map<String, String> {
        if (m__m?.isRedirect(0) == true) {
            return m__m?.invocationDispatch(
                0,
                this,
                *arrayOf(context, name)
            ) as Map<String, String>
        }
        // The asset path is fixed under sdk/image/common/, so name is a file name relative to that
        // folder. A missing file or unparsable JSON falls into the catch and yields an empty map.
        return try {
            val open = context.assets.open("sdk/image/common/$name")
            GsonUtils.toMaps(com.landaRen.support.utils.Tools.readByIs(open))
        } catch (e: Exception) {
            //如果json转化失败，返回默认数据
            LogUtils.w("get $name failed!", e)
            mutableMapOf()
        }
    }

    /**
     * 获取assets下 json 并进行转化。 [ {"classPath":"", {k,v}...}... ]
     * @param name String
     */
    fun getConfigListJson(context: Context, name: String): Map<String, Map<String, String>> {
        if (m__m?.isRedirect(1) == true) {
            return m__m?.invocationDispatch(
                1,
                this,
                *arrayOf(context, name)
            ) as Map<String, Map<String, String>>
        }
        val map = mutableMapOf<String, Map<String, String>>()
        try {
            val open = context.assets.open("sdk/image/common/$name")
            val list = GsonUtils.toList(com.landaRen.support.utils.Tools.readByIs(open), Map::class.java)
            for (item in list) {
                // Each element is stored under its classPath value, so a later element with the
                // same classPath replaces an earlier one. An element without a string classPath
                // makes the cast throw, which ends the loop and keeps only the earlier entries.
                map[item["classPath"] as String] = item as Map<String, String>
            }
        } catch (e: Exception) {
            //如果json转化失败，返回已解析的数据
            LogUtils.w("get $name failed!", e)
        }
        return map
    }

    fun jsonStrToMap(jsonStr: String?): Map<String, String>? {
        if (m__m?.isRedirect(2) == true) {
            return m__m?.invocationDispatch(2, this, *arrayOf(jsonStr)) as Map<String, String>?
        }
        // A null or empty input gives an empty map rather than null, and keys keep the order in
        // which JSONObject.keys yields them.
        val map = LinkedHashMap<String, String>()
        if (jsonStr.isNullOrEmpty()) {
            return map
        }
        try {
            val json = JSONObject(jsonStr)
            val keys: Iterator<String> = json.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Every value must already be a JSON string. A number, boolean or nested object
                // makes the cast throw, and the returned map holds only the keys read before it.
                map[key] = json[key] as String
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return map
    }

    /**
     * unicode 2 CN
     */
    fun unicodeToCn(str: String): String {
        if (m__m?.isRedirect(3) == true) {
            return m__m?.invocationDispatch(3, this, *arrayOf(str)) as String
        }
        val strBuild: StringBuilder = java.lang.StringBuilder()
        var oldPosition = 0
        val sCode = "\\u"
        //遍历所有的\\u字符，并替换成对应的汉字
        var newPosition: Int = str.indexOf(sCode, 0)
        while (newPosition >= 0) {
            if (newPosition > str.length - 6) {
                break
            }
            //新的下标位置大于旧的下标位置，则表示中间有普通字符
            val subStr = str.substring(oldPosition, newPosition)
            strBuild.append(subStr)
            val stringStartWithU = str.substring(newPosition, newPosition + 6)
            oldPosition = newPosition + 6 //更新老下标位置
            // The four characters are checked as hex here; a non-hex run is kept as plain text.
            if (isStartWithUnicode(stringStartWithU)) {
                strBuild.append(ustartToCn(stringStartWithU))
            } else {
                strBuild.append(sCode)
                // Only the backslash and the u are consumed, so the four characters after them are
                // scanned again as ordinary text and may begin another escape.
                oldPosition = newPosition + 2
            }
            newPosition = str.indexOf(sCode, oldPosition)
            if (newPosition == -1) {
                break
            }
        }
        //截取剩下的字符串
        val lastStr: String = str.substring(oldPosition)
        strBuild.append(lastStr)
        var strCn = strBuild.toString()
        if (strCn.contains("\\\u3000")){
            strCn = strCn.replace(Regex("\\\\\u3000"), "\u3000")
        }
        if (strCn.contains("\\n")){
            strCn = strCn.replace(Regex("\\\\n"), "\n")
        }
        return strCn
    }

    fun oldUnicodeToCn(str:String):String{
        if (m__m?.isRedirect(4) == true) {
            return m__m?.invocationDispatch(4, this, *arrayOf(str)) as String
        }
        val strBuild: java.lang.StringBuilder = java.lang.StringBuilder()
        var i = 0
        val n = str.length
        while (i < n) {
            val s = str.substring(i)
            //判断s是否以"\\uxxxx"开头
            if (isStartWithUnicode(s)) {
                strBuild.append(ustartToCn(s))
                //"\\uxxxx"的长度是6位，这里加5，循环末尾再加1
                i += 5
            } else {
                strBuild.append(str, i, i + 1)
            }
            i++
        }
        var strCn = strBuild.toString()
        if (strCn.contains("\\\u3000")){
            strCn = strCn.replace(Regex("\\\\\u3000"), "\u3000")
        }
        if (strCn.contains("\\n")){
            strCn = strCn.replace(Regex("\\\\n"), "\n")
        }
        return strCn
    }
    private fun ustartToCn(str: String): String {
        if (m__m?.isRedirect(5) == true) {
            return m__m?.invocationDispatch(5, this, *arrayOf(str)) as String
        }
        val subStr = str.substring(2, 6)
        return Integer.decode("0x$subStr").toChar().toString()
    }

    /**
     * This is one hex-digit character class. pattern repeats it four times, and Pattern.matches
     * requires it to cover the whole four-character substring.
     */
    @JvmField
    val singlePattern: String = "[0-9|a-f|A-F]"
    @JvmField
    val pattern: String = singlePattern + singlePattern + singlePattern + singlePattern
    /**
     * 判断是否为"\\uxxxx"
     */
    private fun isStartWithUnicode(str: String): Boolean {
        if (m__m?.isRedirect(6) == true) {
            return m__m?.invocationDispatch(6, this, *arrayOf(str)) as Boolean
        }
        if (str.isNullOrEmpty()) {
            return false
        }
        if (!str.startsWith("\\u")) {
            return false
        } else {
            if (str.length < 6) {
                return false
            }
            // Only characters 2 to 5 are checked and anything after them is ignored, which lets
            // oldUnicodeToCn pass the entire rest of the string.
            val substring = str.substring(2, 6)
            return Pattern.matches(pattern, substring)
        }
    }
}
