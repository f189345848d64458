/*
 * A function object that, on each call, looks up the user agreement hyperlink element and runs its
 * invocation with an empty JSONObject and null.
 */
package com.torvinor.module.ua.view

import com.landaren.combo.plugin.ui.IElementsManager
import org.json.JSONObject

internal class OverseaProtocolLayoutCreateNoticeUserAgreementClosure (
  private val elementsManager: IElementsManager,
  ) : () -> Unit {

  override fun invoke() {
    elementsManager.getElement("Combo.OverseaProtocol.UserAgreementHyperLink").invocation.invoke(JSONObject(), null)
  }
}
