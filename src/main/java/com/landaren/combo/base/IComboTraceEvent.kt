/*
 * Marker interface with no members for implementers to provide.
 */
package com.landaren.combo.base

interface IComboTraceEvent
