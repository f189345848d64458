/*
 * Fixed identifier and name that ReportEntity takes as its eventId and eventName.
 */
package com.torvinor.framework.module.report

internal const val EVENT_ID = 100004

internal const val EVENT_NAME = "ClientReport"
