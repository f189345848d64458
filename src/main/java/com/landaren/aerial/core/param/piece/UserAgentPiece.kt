/*
 * Reports the JVM http.agent system property under the ua key.
 */
package com.landaren.aerial.core.param.piece

import android.content.Context
import com.landaren.aerial.core.param.CollectPiece
import com.landaren.aerial.core.param.CommonParamKey
import com.landaren.aerial.core.utils.LogUtil

internal class UserAgentPiece : CollectPiece {
    override fun doCollect(context: Context):String? {
        // System.getProperty can throw SecurityException; catching it here logs and returns null,
        // so collect stores "Unknown" instead of propagating the exception.
        return try {
            System.getProperty("http.agent")
        }catch (e :Exception) {
            LogUtil.e("UserAgentPiece failed for exception: ${e.message}")
            null
        }
    }

    override val name: String = CommonParamKey.UA
}
