/*
 * Holds the purchase details; when invoked, it forwards them with the arguments and SDKData's game
 * data to PlatformTemp.pay, or does nothing when temp is null.
 */
package com.torvinor.module.platform

import com.torvinor.module.platform.data.SDKData
import kotlin.jvm.functions.Function4

internal class PlatformHandlerPayClosure(
  private val temp: PlatformTemp?,
  private val gameProductId: String?,
  private val productName: String?,
  private val productDesc: String?,
  private val expend: String?,
  private val currency: String?,
  private val goodsPlat: String?,
  private val bizMeta: String?
) : Function4<String?, Int?, String?, String?, Unit> {

  override fun invoke(
    productId: String?,
    cost: Int?,
    currency: String?,
    orderId: String?
  ) {
    // Both currencies are passed, the stored one first and then the argument, and gameData is read
    // at call time.
    temp?.pay(
      cost,
      gameProductId,
      productName,
      productDesc,
      expend,
      productId,
      this@PlatformHandlerPayClosure.currency,
      currency,
      orderId,
      goodsPlat,
      bizMeta,
      SDKData.getInstance().gameData
    )
  }
}
