/*
 * Presenter with no added behaviour, built from an interface id.
 */
package com.torvinor.module.platform

import com.landaren.combo.plugin.ui.BaseInterfacePresenterWithOutSub

class CommonPresenter(currentInterfaceId: String) :
    BaseInterfacePresenterWithOutSub(currentInterfaceId) {
}
