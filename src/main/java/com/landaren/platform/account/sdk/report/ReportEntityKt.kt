/*
 * Event id and name constants that every ReportEntity carries.
 */
@file:JvmName("ReportEntityKt")

package com.landaren.platform.account.sdk.report

/**
 *事件id 900001 为用户行为事件
 */
const val EVENT_ID = 900001

const val EVENT_NAME = "UserBehavior"
