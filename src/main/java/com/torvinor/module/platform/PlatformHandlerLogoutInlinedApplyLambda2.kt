/*
 * Confirm action of the logout dialog: it dismisses the dialog and clears handler.logoutDialog
 * before PlatformTemp performs the logout.
 */
package com.torvinor.module.platform

import com.torvinor.framework.view.EnsureTwoBtnDialog
import kotlin.jvm.functions.Function0

internal class PlatformHandlerLogoutInlinedApplyLambda2(
  private val dialog: EnsureTwoBtnDialog,
  private val handler: PlatformHandler,
  private val temp: PlatformTemp
) : Function0<Unit> {
  override fun invoke() {
    dialog.dismiss()
    handler.logoutDialog = null
    temp.logout()
  }
}
