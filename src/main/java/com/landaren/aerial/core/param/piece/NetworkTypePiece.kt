/*
 * Stores NetworkParamUtil.getNetworkType under network_type, reading it anew on every collect call
 * rather than caching it, so it reflects collection time.
 */
package com.landaren.aerial.core.param.piece

import android.content.Context
import com.landaren.aerial.core.param.CollectPiece
import com.landaren.aerial.core.param.CommonParamKey
import com.landaren.aerial.core.param.util.NetworkParamUtil

internal class NetworkTypePiece :CollectPiece{
    override fun doCollect(context: Context)= NetworkParamUtil.getNetworkType(context)

    override val name: String = CommonParamKey.NETWORK_TYPE
}
