/*
 * Creates one ITransferBridge lazily by reflection and caches it in a public field, so every later
 * call returns that same instance.
 */
package com.landaren.combo.bridge

object TransferBridgeFactory {

    /**
     * Public and writable from Java, so assigning an implementation here before the first load
     * skips the reflective lookup.
     */
    @JvmField
    var mBridgeImpl: ITransferBridge? = null

    /**
     * Synchronized on the object, so concurrent first calls create only one instance.
     */
    @Synchronized
    fun loadITransferBridge(): ITransferBridge {
        var bridge: ITransferBridge? = mBridgeImpl
        if (bridge != null) {
            return bridge
        }
        // Unity bridge first, Unreal bridge as fallback
        bridge = try {
            Class.forName("com.landaren.torvinor.ComboForUnity").newInstance() as ITransferBridge
        } catch (e: ClassNotFoundException) {
            // Only ClassNotFoundException triggers this fallback; if this class is missing too,
            // its exception reaches the caller.
            Class.forName("com.landaren.combo.ComboForUnreal").newInstance() as ITransferBridge
        }
        mBridgeImpl = bridge
        if (bridge == null) {
            throw RuntimeException(
                    "TransferBridgeFactory: cannot load service " +
                            ITransferBridge::class.java.name
            )
        }
        return bridge
    }
}
