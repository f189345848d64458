/*
 * Wraps a nullable list of font entries, null until assigned.
 */
package com.torvinor.support.base.entity

class FontRootEntity {

    var fonts: List<FontsEntity>? = null
}
