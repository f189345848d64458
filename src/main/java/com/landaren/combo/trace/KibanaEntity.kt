/*
 * Maps one stored report record to a database table: an integer id key, the record's JSON text in
 * data, and an is_aes flag telling whether data is encrypted. The col map lists these columns with
 * a type code, which updateTable uses to add missing columns as TEXT or INTEGER. Every accessor
 * first checks a numbered redirect slot on the shared director. When that slot is taken, the
 * accessor returns or forwards through invocationDispatch instead of using the backing field.
 */
package com.landaren.combo.trace

import com.torvinor.support.base.annotations.AESFiled
import com.landaRen.support.db.annotation.Column
import com.landaRen.support.db.annotation.Id
import com.landaRen.support.db.annotation.Table
import com.landaRen.support.db.annotation.Unique
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

@Table(name = "mihoyo_kibana")
internal class KibanaEntity {

    companion object {
        private var director: RuntimeDirector? = null
        /**
         * updateTable turns TYPE_STRING into a TEXT column and the other three codes into INTEGER
         * columns.
         */
        const val TYPE_INT = 0
        const val TYPE_STRING = 1
        const val TYPE_LONG = 2
        const val TYPE_BOOLEAN = 3

        /**
         * A new map is built on each read, so changes made by a caller never reach the column
         * list.
         */
        val col: Map<String, Int>
            get() = if (director?.isRedirect(0) == true) {
                director?.invocationDispatch(
                    0,
                    this,
                    *ArrayHelper.EMPTY
                ) as Map<String, Int>
            } else {
                HashMap<String, Int>().apply {
                    put("id", TYPE_INT)
                    put("data", TYPE_STRING)
                    put("is_aes", TYPE_BOOLEAN)
                }
            }
    }

    @Id
    @Unique
    @Column(column = "id")
    var id: Int = 0
        get() = if (director?.isRedirect(0) == true) {
            director?.invocationDispatch(
                0,
                this,
                *ArrayHelper.EMPTY
            ) as Int
        } else {
            field
        }
        set(value) {
            if (director?.isRedirect(1) == true) {
                director?.invocationDispatch(1, this, value)
            } else {
                field = value
            }
        }

    /**
     * Set to true by encrypt before field encryption, and read by checkAesSecret to find rows
     * still held in plain text.
     */
    @Column(column = "is_aes")
    var isAes: Boolean = false
        get() = if (director?.isRedirect(4) == true) {
            director?.invocationDispatch(
                4,
                this,
                *ArrayHelper.EMPTY
            ) as Boolean
        } else {
            field
        }
        set(value) {
            if (director?.isRedirect(5) == true) {
                director?.invocationDispatch(5, this, value)
            } else {
                field = value
            }
        }

    /**
     * Annotated for field-level encryption, so once saved this holds cipher text until decrypt
     * restores it.
     */
    @Column(column = "data")
    @AESFiled
    var data: String = ""
        get() = if (director?.isRedirect(2) == true) {
            director?.invocationDispatch(
                2,
                this,
                *ArrayHelper.EMPTY
            ) as String
        } else {
            field
        }
        set(value) {
            if (director?.isRedirect(3) == true) {
                director?.invocationDispatch(3, this, value)
            } else {
                field = value
            }
        }
}
