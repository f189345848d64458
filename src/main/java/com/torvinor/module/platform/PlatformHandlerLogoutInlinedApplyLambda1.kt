/*
 * Cancel action of the logout dialog: it dismisses the dialog, clears handler.logoutDialog and
 * reports logout result -105.
 */
package com.torvinor.module.platform

import com.torvinor.framework.view.EnsureTwoBtnDialog
import kotlin.jvm.functions.Function0

internal class PlatformHandlerLogoutInlinedApplyLambda1(
  private val dialog: EnsureTwoBtnDialog,
  private val handler: PlatformHandler,
  private val temp: PlatformTemp
) : Function0<Unit> {
  override fun invoke() {
    dialog.dismiss()
    handler.logoutDialog = null
    CallbackManager.getInstance().callLogoutResult(-105, "user logout cancel in combo")

  }
}
