/*
 * Maps one row of a local database table with an integer key, a flag column and a nullable string
 * payload. The companion object builds a lookup from column names to the type codes declared
 * beside it.
 */
package com.landaren.platform.h5log.sdk

import com.landaRen.support.db.annotation.Column
import com.landaRen.support.db.annotation.Id
import com.landaRen.support.db.annotation.Table
import com.landaRen.support.db.annotation.Unique
import com.landaren.platform.utilities.AESFiled

@Table(name = "plat_h5log_table")
class KibanaEntity {
    @Unique
    @Id
    @Column(column = "id")
    var id = 0

    @Column(column = "is_aes")
    var isAes = false

    @Column(column = "data")
    @AESFiled
    var data: String? = ""

    companion object {
        fun getCol(): Map<String, Int> {
            val col = HashMap<String, Int>()
            col["id"] = TYPE_INT
            col["data"] = TYPE_STRING
            col["is_aes"] = TYPE_BOOLEAN
            return col
        }

        const val TYPE_INT = 0
        const val TYPE_STRING = 1
        const val TYPE_LONG = 2
        const val TYPE_BOOLEAN = 3
    }
}
