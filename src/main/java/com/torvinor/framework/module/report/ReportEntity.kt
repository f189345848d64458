/*
 * Holds the fields of one client report: application id and name, message id, event time, the
 * fixed event id and name, and an UploadContent payload. eventTime is stamped when the object is
 * constructed, and toString prints every field. Each accessor first checks m__m, and when
 * isRedirect is true for its index, it returns or applies the result of invocationDispatch instead
 * of using the backing field.
 */
package com.torvinor.framework.module.report

import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

internal class ReportEntity {
  companion object {
    @JvmField
    var m__m: RuntimeDirector? = null
  }

  /**
   * Getters use even dispatch indices and each setter uses the odd index after its getter, from 0
   * and 1 here up to 10 and 11 for uploadContent. toString uses 12.
   */
  var applicationId = 0
    set(value) {
      m__m?.let {
        if (it.isRedirect(1)) {
          it.invocationDispatch(1, this, value)
          return
        }
      }
      field = value
    }
    get() {
      m__m?.let {
        if (it.isRedirect(0)) {
          return it.invocationDispatch(0, this, *ArrayHelper.EMPTY) as Int
        }
      }
      return field
    }

  var applicationName = ""
    set(value) {
      m__m?.let {
        if (it.isRedirect(3)) {
          it.invocationDispatch(3, this, value)
          return
        }
      }
      field = value
    }
    get() {
      m__m?.let {
        if (it.isRedirect(2)) {
          return it.invocationDispatch(2, this, *ArrayHelper.EMPTY) as String
        }
      }
      return field
    }

  var msgId = ""
    set(value) {
      m__m?.let {
        if (it.isRedirect(5)) {
          it.invocationDispatch(5, this, value)
          return
        }
      }
      field = value
    }
    get() {
      m__m?.let {
        if (it.isRedirect(4)) {
          return it.invocationDispatch(4, this, *ArrayHelper.EMPTY) as String
        }
      }
      return field
    }

  /**
   * Seconds since the epoch as a decimal string, truncated by integer division, so 12345678 ms
   * gives "12345". It is fixed at construction unless the setter replaces it.
   */
  var eventTime = (System.currentTimeMillis() / 1000).toString()
    set(value) {
      m__m?.let {
        if (it.isRedirect(7)) {
          it.invocationDispatch(7, this, value)
          return
        }
      }
      field = value
    }
    get() {
      m__m?.let {
        if (it.isRedirect(6)) {
          return it.invocationDispatch(6, this, *ArrayHelper.EMPTY) as String
        }
      }
      return field
    }

  /**
   * eventId and eventName are read-only and come from EVENT_ID and EVENT_NAME, so every instance
   * reports the same event unless a redirect returns something else.
   */
  val eventId = EVENT_ID
    get() {
      m__m?.let {
        if (it.isRedirect(8)) {
          return it.invocationDispatch(8, this, *ArrayHelper.EMPTY) as Int
        }
      }
      return field
    }

  val eventName = EVENT_NAME
    get() {
      m__m?.let {
        if (it.isRedirect(9)) {
          return it.invocationDispatch(9, this, *ArrayHelper.EMPTY) as String
        }
      }
      return field
    }

  /**
   * Each entity starts with its own new UploadContent instance.
   */
  var uploadContent: UploadContent = UploadContent()
    set(value) {
      m__m?.let {
        if (it.isRedirect(11)) {
          it.invocationDispatch(11, this, value)
          return
        }
      }
      field = value
    }
    get() {
      m__m?.let {
        if (it.isRedirect(10)) {
          return it.invocationDispatch(10, this, *ArrayHelper.EMPTY) as UploadContent
        }
      }
      return field
    }

  override fun toString(): String {
    m__m?.let {
      if (it.isRedirect(12)) {
        return it.invocationDispatch(12, this, *ArrayHelper.EMPTY) as String
      }
    }

    return "ReportEntity(applicationId=$applicationId, " +
        "applicationName='$applicationName', " +
        "msgId='$msgId', " +
        "eventTime='$eventTime', " +
        "eventId=$eventId, " +
        "eventName='$eventName', " +
        "uploadContent=$uploadContent)"
  }
}
