/*
 * A click listener whose own body does nothing. A click only has an effect when the runtime
 * director redirects index 0.
 */
package com.torvinor.module.notice.view

import android.view.View
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object NoticePicPortraitViewCreatePreNoticeCountClosure2 : View.OnClickListener {

    var m__m: RuntimeDirector? = null


    override fun onClick(v: View?) {
        if (m__m != null && m__m!!.isRedirect(0)) {
            m__m!!.invocationDispatch(0, this, *arrayOf(v))
            return
        }
    }

}
