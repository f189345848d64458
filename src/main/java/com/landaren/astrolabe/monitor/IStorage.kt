/*
 * Storage contract for DBEvent records; queries default to NORMAL priority.
 */
package com.landaren.astrolabe.monitor

interface IStorage {
    fun saveData(event: DBEvent)
    fun delData(datas: List<DBEvent>)
    fun queryData(queryCount: Int, priority: Priority = Priority.NORMAL): List<DBEvent>?
}
