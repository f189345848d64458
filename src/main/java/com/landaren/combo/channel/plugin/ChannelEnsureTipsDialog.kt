/*
 * Extends EnsureTipsDialog. Each constructor passes its texts to the parent and also builds its
 * own EnsureTipsLayout, filled with the same tip text, button text and, when one is given, title.
 */
package com.landaren.combo.channel.plugin

import android.content.Context
import com.torvinor.framework.view.EnsureTipsDialog
import com.torvinor.framework.view.EnsureTipsLayout

class ChannelEnsureTipsDialog : EnsureTipsDialog {

    /**
     * Both constructors assign this lateinit field, so it is initialized once either constructor
     * has finished.
     */
    private lateinit var mLayout: EnsureTipsLayout

    constructor(context: Context, tipText: String, btnText: String) : super(context, tipText, btnText) {
        mLayout = EnsureTipsLayout(context)
        mLayout.setTipsText(tipText)
        mLayout.setButtonText(btnText)
    }

    /**
     * This variant also takes a title, which the parent receives and which is set on the layout
     * between the tip text and the button text.
     */
    constructor(
        context: Context,
        tipText: String,
        btnText: String,
        title: String
    ) : super(context, tipText, btnText, title) {
        mLayout = EnsureTipsLayout(context)
        mLayout.setTipsText(tipText)
        mLayout.setTitle(title)
        mLayout.setButtonText(btnText)
    }
}
