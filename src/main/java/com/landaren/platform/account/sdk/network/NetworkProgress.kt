/*
 * Holds one global progress listener, which setListener replaces and cleanListener clears to null.
 */
package com.landaren.platform.account.sdk.network

internal object NetworkProgress {

    private var mListener: INetworkProgressListener? = null

    fun setListener(listener: INetworkProgressListener?) {
        mListener = listener
    }

    fun cleanListener() {
        mListener = null
    }

    // Also read as a property.
    internal val listener: INetworkProgressListener?
        @JvmName("listener") get() = mListener

    /**
     * Returns the same field as the listener property, whose JvmName keeps the two from clashing.
     */
    internal fun getListener(): INetworkProgressListener? {
        return mListener
    }
}
