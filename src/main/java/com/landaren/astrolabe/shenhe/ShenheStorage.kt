/*
 * Buffers SDK events in a database and mirrors recent rows in two bounded in-memory queues, one
 * for high and one for normal priority. On construction it drops expired rows when configured,
 * counts the rows that remain, preloads both queues and reports the per-priority counts. saveData
 * puts each accepted event in its queue and in the database. queryData takes batches from the
 * queues, fillWithStorage tops the queues up from the database, and delData removes sent events
 * from the queues and the database. An in-memory count follows the database size and caps how many
 * events can be saved.
 */
package com.landaren.astrolabe.shenhe

import android.content.Context
import com.landaren.astrolabe.log.getLog
import com.landaren.astrolabe.monitor.DBEvent
import com.landaren.astrolabe.monitor.DBHelper
import com.landaren.astrolabe.monitor.IStorage
import com.landaren.astrolabe.monitor.Priority
import com.landaren.astrolabe.monitor.monitor.Monitor
import com.landaren.astrolabe.utils.Device
import com.landaren.astrolabe.utils.LimitQueue

/**
 *   desc   : event storage for sdk, db backed with in-memory priority queues
 */
internal class ShenheStorage(context: Context, businessID: String, private val config: ShenHeConfig) : IStorage {

    companion object {

        private const val TAG = "ShenheStorage"
    }

    /**
     * Limits the over-limit report to one per instance; nothing shown resets it.
     */
    private var isDBCountLimitReported = false

    /**
     * init() is called here, before the init block uses the helper, because property initializers
     * and init blocks run in declaration order.
     */
    private var dbHelper = DBHelper(context, "mihoyo-shenhe", "shenhe_$businessID", null, DBHelper.DB_VERSION).apply {
        init()
    }

    /**
     * Set from the database at startup, raised by each accepted save and lowered by the size of
     * each list passed to delData.
     */
    @Volatile
    private var dbCurCount = 0

    private var dbMaxCount = config.dbMaxCount

    private val highPriorityQueue = LimitQueue<DBEvent>(config.memoryCacheSize)

    private val normalPriorityQueue = LimitQueue<DBEvent>(config.memoryCacheSize)

    init {
        if (config.expiredStrategy == ExpiredStrategy.EXPIRED) {
            dbHelper.expiredData(config.expiredTime)
        }
        // The count is taken after the expiry pass, so rows removed there do not count toward
        // dbMaxCount.
        dbCurCount = dbHelper.getCount()
        getLog().i(TAG, "dbCurCount: $dbCurCount")
        firstFillQueue()
        reportDBData()
    }

    /**
     * Asks for at most memoryCacheSize rows of each priority, which matches the queue capacity,
     * and queues them in reverse query order; a null result leaves that queue empty.
     */
    private fun firstFillQueue() {
        val hightPriorityData = dbHelper.queryData(config.memoryCacheSize, Priority.HIGH)
        hightPriorityData?.let {
            highPriorityQueue.addAll(it.reversed())
        }
        val normalPriorityData = dbHelper.queryData(config.memoryCacheSize, Priority.NORMAL)
        normalPriorityData?.let {
            normalPriorityQueue.addAll(it.reversed())
        }

    }

    private fun reportDBData() {
        val highCount = dbHelper.getCount(Priority.HIGH)
        val normalCount = dbHelper.getCount(Priority.NORMAL)
        val reportMap = mapOf<String, String>(
            "report_tag" to ShenheTrackConstants.TAG_SHENHE_INIT,
            "high" to "$highCount",
            "normal" to "$normalCount"
        )
        Monitor.getInstance().monitor(reportMap)
    }

    @Synchronized
    override fun saveData(event: DBEvent) {
        // Saves are refused once the count reaches dbMaxCount, e.g. max 100 refuses a 101st event.
        if (dbCurCount >= dbMaxCount) {
            getLog().w(
                TAG,
                "saveData failed, db count over limit, dbCurCount: $dbCurCount, dbMaxCount: $dbMaxCount，skip: $event"
            )
            // Later over-limit saves are still dropped and logged, but send no further report.
            if (!isDBCountLimitReported) {
                isDBCountLimitReported = true
                val reportMap = mapOf<String, String>(
                    "report_tag" to ShenheTrackConstants.TAG_DB_COUNT_LIMIT,
                    "device_id" to Device.deviceId
                )
                Monitor.getInstance().monitor(reportMap)
                getLog().w(TAG, "monitor db count over limit")
            }
            return
        }
        // The counter goes up before the database write, and the event goes both to the queue
        // chosen by isHighPriority() and to the database.
        dbCurCount += 1
        getLog().i(TAG, "saveData success, dbCurCount: $dbCurCount")
        if (event.isHighPriority()) {
            highPriorityQueue.offer(event)
        } else {
            normalPriorityQueue.offer(event)
        }
        this.dbHelper.saveData(event)
    }

    @Synchronized
    override fun queryData(queryCount: Int, priority: Priority): List<DBEvent>? {
        // The batch is chosen by queue sizes: high events come first, and a batch of only normal
        // events waits until a full batch is queued.
        return if (highPriorityQueue.size <= 0) {
            if (normalPriorityQueue.size >= queryCount) {
                getLog().i(
                    TAG,
                    "【queryData】fill normal event : queryCount: $queryCount, highPriorityQueue size ${highPriorityQueue.size}, normalPriorityQueue size: ${normalPriorityQueue.size}"
                )
                normalPriorityQueue.fillData(queryCount)
            } else {
                getLog().i(
                    TAG,
                    "【queryData】skip : queryCount: $queryCount, highPriorityQueue size ${highPriorityQueue.size}, normalPriorityQueue size: ${normalPriorityQueue.size}"
                )
                // For example, queryCount 50 with no high events and 30 normal ones returns null
                // until more normal events arrive.
                null
            }
        } else if (highPriorityQueue.size >= queryCount) {
            getLog().i(
                TAG,
                "【queryData】fill high event : queryCount: $queryCount, highPriorityQueue size ${highPriorityQueue.size}, normalPriorityQueue size: ${normalPriorityQueue.size}"
            )
            highPriorityQueue.fillData(queryCount)
        } else {
            // 混合获取
            getLog().i(
                TAG,
                "【queryData】fill mix event : queryCount: $queryCount, highPriorityQueue size ${highPriorityQueue.size}, normalPriorityQueue size: ${normalPriorityQueue.size}"
            )
            val fillHighData = highPriorityQueue.fillData(queryCount)
            // The normal queue makes up the shortfall: if 20 high events come back for queryCount
            // 50, the normal queue is asked for 30, and high events lead the combined list.
            val normalQueueCount = queryCount - fillHighData.size
            val fillNormalData = normalPriorityQueue.fillData(normalQueueCount)
            fillHighData.plus(fillNormalData)
        }
    }

    @Synchronized
    fun fillWithStorage() {
        // The high queue is refilled only when it is empty, so needGetFromDB then equals
        // memoryCacheSize.
        highPriorityQueue.takeIf {
            it.size == 0
        }?.let {
            val needGetFromDB = config.memoryCacheSize - it.size
            if (needGetFromDB > 0) {
                dbHelper.queryData(needGetFromDB, Priority.HIGH)?.let { queryList ->
                    getLog().i(
                        TAG,
                        "【fillWithStorage】: highPriorityQueue currentSize: ${it.size}: needGetFromDB: $needGetFromDB, realGetFromDB: ${queryList.size}"
                    )
                    it.addAll(queryList.reversed())
                }
            }
        }
        normalPriorityQueue.takeIf {
            val isQueueEmpty = it.size < config.reportSize
            if (isQueueEmpty) {
                getLog().i(
                    TAG,
                    "【fillWithStorage】:normalPriorityQueue current size is ${it.size}, less then reportSize: ${config.reportSize}, try to get from db"
                )
            }
            isQueueEmpty
        }?.let {
            // For example, memoryCacheSize 100 with 10 events queued asks the database for 90
            // normal rows.
            val needGetFromDB = config.memoryCacheSize - it.size
            if (needGetFromDB > 0) {

                dbHelper.queryData(needGetFromDB, Priority.NORMAL)?.let { queryList ->
                    getLog().i(
                        TAG,
                        "【fillWithStorage】: normalPriorityQueue currentSize: ${it.size}: needGetFromDB: $needGetFromDB, realGetFromDB: ${queryList.size}"
                    )
                    // The rows include the events still queued: those leave the queue first, so
                    // each event is queued once.
                    it.delData(queryList)
                    it.addAll(queryList.reversed())
                }
            }
        }
    }

    @Synchronized
    override fun delData(datas: List<DBEvent>) {
        // The count drops by the list size without checking which events were queued; the list can
        // mix priorities, so both queues are purged.
        dbCurCount -= datas.size
        getLog().i(TAG, "delData success, dbCurCount: $dbCurCount")
        this.highPriorityQueue.delData(datas)
        this.normalPriorityQueue.delData(datas)
        dbHelper.delData(datas)
    }
}
