/*
 * Reads facts about the running app from its own package info: package name, label, version name
 * and code, and an MD5 hex fingerprint of the first signing certificate. Each lookup catches its
 * failure, logs it and returns a fallback instead of throwing: "Unknown", -99 or an empty string.
 * The signature path picks the package manager API by SDK level and passes the certificate bytes
 * to a private MD5 helper that turns the digest into lowercase hex.
 */
package com.torvinor.support.base.utils

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.Build
import android.text.TextUtils

import com.landaRen.support.utils.LogUtils

import java.security.MessageDigest

/**
 * apk帮助类
 */
class ApkUtils {

    companion object {

        fun getPackageName(context: Context) : String {
            return context.packageName
        }

        fun getAppName(context: Context): String {
            return try {
                val packageManager = context.packageManager
                val applicationInfo = packageManager.getApplicationInfo(context.packageName, 0)
                packageManager.getApplicationLabel(applicationInfo).toString()
            } catch (e: Exception) {
                LogUtils.d("getPackageName", e)
                "Unknown"
            }
        }

        /**
         * 得到应用版本名称
         *
         * @param context Context
         * @return String
         */
        fun getVersionName(context: Context): String {
            var versionName: String?
            try {
                versionName = context.packageManager.getPackageInfo(
                    context.packageName,
                    0
                ).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                LogUtils.d("getVersionName", e)
                versionName = ""
            }
            // A null or empty versionName also becomes "Unknown", so the !! below cannot fail.
            if (TextUtils.isEmpty(versionName)) {
                versionName = "Unknown"
            }
            return versionName!!
        }

        /**
         * 得到应用版本代码
         *
         * @param context Context
         * @return int
         */
        @Suppress("DEPRECATION")
        fun getVersionCode(context: Context): Int {
            var versionCode = 0
            try {
                versionCode =
                    context.packageManager.getPackageInfo(context.packageName, 0).versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                LogUtils.d("getVersionCode", e)
            }
            // A real code of 0 and a failed lookup both come out as -99, so callers cannot tell
            // them apart.
            if (versionCode == 0) {
                versionCode = -99
            }
            return versionCode
        }

        @Suppress("DEPRECATION")
        fun getSignature(context: Context): String {
            var signatureStr = ""
            try {
                var signatures: Array<Signature>
                // From Android P onward, signers come from GET_SIGNING_CERTIFICATES; older
                // versions use the deprecated GET_SIGNATURES flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val signingInfo: SigningInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo!!
                    signatures = signingInfo.apkContentsSigners
                } else {
                    val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
                    // 通过包管理器获得指定包名包含签名的包信息
                    signatures = packageInfo.signatures!!
                }
                // Only the first signer is hashed; an empty array throws here, and the catch
                // leaves the empty string as the result.
                signatureStr = bytes2MD5(signatures[0].toByteArray())
            } catch (e: Exception) {
                LogUtils.w("getSignature", e)
            }
            return signatureStr
        }

        private fun bytes2MD5(byteStr: ByteArray): String {
            val str = StringBuffer()
            try {
                val md = MessageDigest.getInstance("MD5")
                md.reset()
                md.update(byteStr)
                // 获得摘要
                val byteArray = md.digest()
                for (byteInt in byteArray) {
                    // Masking with 0xFF turns a signed byte such as -1 into 255, so toHexString
                    // gives "ff" rather than a sign-extended value.
                    val i = byteInt.toInt() and 0xFF
                    // Single-digit values get a leading zero, for example 10 becomes "0a", so each
                    // byte adds two characters and the 16-byte digest gives 32.
                    if (Integer.toHexString(i).length == 1) {
                        str.append("0").append(Integer.toHexString(i))
                    } else {
                        str.append(Integer.toHexString(i))
                    }
                }
            } catch (e: Exception) {
                // On failure, whatever the buffer holds so far, possibly nothing, is returned.
                LogUtils.w("bytes2MD5", e)
            }
            return str.toString()
        }
    }
}
