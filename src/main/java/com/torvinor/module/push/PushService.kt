/*
 * Empty subclass of JPush's JCommonService with no overrides, so all its behaviour is inherited.
 */
package com.torvinor.module.push

import cn.jpush.android.service.JCommonService

internal class PushService : JCommonService()
