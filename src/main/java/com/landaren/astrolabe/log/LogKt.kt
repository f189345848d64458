/*
 * Creates a single top-level Log instance that callers share through log.
 */
package com.landaren.astrolabe.log

val log = Log()
