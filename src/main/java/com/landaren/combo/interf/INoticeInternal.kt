/*
 * Extends the notice module with level, server, volume, URL and picture settings, plus logout.
 */
package com.landaren.combo.interf

interface INoticeInternal : INoticeModule {

    fun levelUp(params: String?)

    fun setServerID(params: String?)

    fun setVolume(params: String?)

    fun setUrls(params: String?)

    fun setPicSwitch(params: String?)

    fun logout()
}
