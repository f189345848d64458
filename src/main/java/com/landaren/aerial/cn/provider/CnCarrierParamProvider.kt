/*
 * Supplies the "carrier" parameter by reading the SIM operator code through the context stored at
 * init and mapping it to a fixed label.
 */
package com.landaren.aerial.cn.provider

import android.content.Context
import android.telephony.TelephonyManager
import com.landaren.aerial.core.api.IExtraParamProvider

class CnCarrierParamProvider : IExtraParamProvider {
    private var context: Context? = null
    override val key: String
        get() = "carrier"
    override val isWhiteListEnable: Boolean
        get() = true
    /**
     * This is null until init stores a context, and the SIM lookup reruns on every read.
     */
    override val value: String?
        get() = context?.let { getOperatorType(it) }

    override fun init(context: Context) {
        this.context = context
    }

    private fun getOperatorType(context: Context): String? {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val simOperator = telephonyManager?.simOperator
        // Three fixed code groups each map to one label. Any other code gives null, as does a
        // missing service or SIM operator.
        return when (simOperator) {
            "46000", "46002", "46004", "46007" -> {
                "中国移动"
            }
            "46001", "46006", "46009" -> {
                "中国联通"
            }
            "46003", "46005", "46011" -> {
                "中国电信"
            }
            else -> {
                null
            }
        }
    }
}
