/*
 * A click listener that ignores the clicked view and, on each click, looks up the refuse button
 * element and runs its invocation with an empty JSONObject and null.
 */
package com.torvinor.module.ua.view

import android.view.View
import com.landaren.combo.plugin.ui.IElementsManager
import org.json.JSONObject

internal class OverseaProtocolLayoutCreateTwoButtonClosure (
  private val elementsManager: IElementsManager,
  ) : View.OnClickListener {

  override fun onClick(v: View?) {
    elementsManager.getElement("Combo.OverseaProtocol.RefuseButton").invocation.invoke(JSONObject(), null)
  }
}
