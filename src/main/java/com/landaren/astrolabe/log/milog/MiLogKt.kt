/*
 * Creates one top-level MiLog instance that callers share through miLog.
 */
package com.landaren.astrolabe.log.milog

val miLog = MiLog()
