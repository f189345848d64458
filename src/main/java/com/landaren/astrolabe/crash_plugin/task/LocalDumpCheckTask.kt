/*
 * Scheduled once on the shared executor, the task scans the local tombstone files and trims them
 * to at most ten, deleting any over 10 MB. It then queues one upload task per remaining file on
 * singleExecutor. Both trimming steps delete files from disk through TombstoneManager and remove
 * them from the working list in place, and each returns the same list so the two steps can be
 * chained. Before uploads are queued, the crash_record preferences are pruned to ten entries when
 * the Unity double-upload flag is on. Any failure in the scan is caught in run and reported as a
 * root-task error.
 */
package com.landaren.astrolabe.crash_plugin.task

import com.landaren.astrolabe.core.common.executor
import com.landaren.astrolabe.core.common.singleExecutor
import com.landaren.astrolabe.crash_plugin.CrashPlugin
import com.landaren.astrolabe.crash_plugin.CrashType
import com.landaren.astrolabe.crash_plugin.track.CrashTrackConstants
import com.landaren.astrolabe.crash_plugin.track.CrashTrackManager
import com.landaren.astrolabe.log.log
import com.landaren.astrolabe.utils.BaseUtils
import xcrash.TombstoneManager
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * 本地 Dump 文件检测上报
 */
@Suppress("ComplexInterface")
class LocalDumpCheckTask(private val plugin: CrashPlugin) : Runnable {

    companion object {
        private const val TAG = "LocalDumpCheckTask"
        /**
         * This one cap limits both the number of tombstone files kept and the number of
         * crash_record entries kept.
         */
        private const val OLDER_LIMIT_SIZE = 10 // 本地日志最多保留数量
        private const val FILE_MAXIMUM_SIZE = 10 * 1024 * 1024 // 文件大小限制 10M

        /**
         * Queues a single run of a new task after time milliseconds, and each call schedules a
         * task of its own.
         */
        fun startLocalDumpCheckTask(plugin: CrashPlugin, time: Long) {
            executor.schedule(LocalDumpCheckTask(plugin), time, TimeUnit.MILLISECONDS)
        }
    }

    override fun run() {
        val currentThread: Thread = Thread.currentThread()
        log.i(TAG, "DumpCheckTask start,  running on thread: [${currentThread.name}]")
        // Any throwable from the scan is printed and sent to the tracker, so it does not escape to
        // the executor thread.
        runCatching {
            uploadLocalDump()
        }.onFailure {
            it.printStackTrace()
            CrashTrackManager.instance.report(
                    CrashTrackConstants.ERR_LOCAL_DUMP_CHECK_ROOT_TASK,
                    it
            )
        }
    }

    private fun uploadLocalDump() {
        val tombstoneArray: Array<File> = TombstoneManager.getAllTombstones()
        if (tombstoneArray.isEmpty()) {
            log.i(TAG, "local tombstones file is empty, skip task")
            return
        }

        // 删除过多及过大文件
        val files: MutableList<File> = tombstoneArray.toMutableList()
            .deleteOlderFileIfNeed()
            .deleteOverLimitSizeFile()
        // Reversing after trimming means uploads are queued in the opposite order to the one
        // getAllTombstones returned.
        files.reverse()
        // 更新上报记录，保留最新10条
        updateCrashRecord()

        // Native
        files.forEach {
            // Three passes over the same list queue native crashes first, then Java crashes, then
            // ANRs, and within each pass the files keep the reversed order.
            if (TombstoneManager.isNativeCrash(it)) {
                singleExecutor.submit(
                        CrashUploadTask(
                                plugin,
                                it.absolutePath.toString(),
                                null, CrashType.NATIVE,
                                true, null
                        )
                )
            }
        }
        // Java
        files.forEach {
            if (TombstoneManager.isJavaCrash(it)) {
                singleExecutor.submit(
                        CrashUploadTask(
                                plugin,
                                it.absolutePath.toString(),
                                null, CrashType.JAVA,
                                true, null
                        )
                )
            }
        }
        // Anr
        files.forEach {
            if (TombstoneManager.isAnr(it)) {
                singleExecutor.submit(
                        AnrUploadTask(
                                plugin,
                                it.absolutePath.toString(),
                                null, CrashType.ANR, null
                        )
                )
            }
        }
    }

    /**
     * 更新本地的上报日志
     */
    private fun updateCrashRecord() {
        // Pruning runs only when the config exists and the flag is exactly true, so a null config
        // or a null flag skips it.
        if (plugin.crashACCConfig?.enableUnityDoubleUploadLogic != true) {
            return
        }

        try {
            val customSP = BaseUtils.getCustomSPImpl("crash_record")
            // 只保留10条上报记录
            if ((customSP?.all?.size ?: 0) <= OLDER_LIMIT_SIZE) {
                // A null store, or one with ten or fewer entries, is left untouched.
                return
            }
            val allList = arrayListOf<Pair<String, Long>>()
            customSP?.all?.forEach {
                // Values that do not parse as Long are skipped, so they are neither ranked nor
                // removed.
                runCatching {
                    allList.add(Pair(it.key, it.value.toString().toLong()))
                }
            }
            if (allList.size > 1) {
                // Sorting puts the largest values first, so the first ten survive; with 13 numeric
                // entries, indices 10 to 12 remain in the sublist and those three keys are
                // removed.
                allList.sortByDescending { it.second }
            }
            val subList = allList.subList(OLDER_LIMIT_SIZE, allList.size)
            subList.forEach {
                log.i(TAG, "updateCrashRecord remove: $it")
                // Each removal is committed through its own editor with apply.
                customSP?.edit()?.remove(it.first)?.apply()
            }
        } catch (e: Exception) {
            // Any exception here, including one from subList when fewer than ten values parsed, is
            // only printed and ends the pruning.
            e.printStackTrace()
        }
    }

    /**
     * 若本地的日志超过10条，则删除最早存储的日志
     */
    private fun MutableList<File>.deleteOlderFileIfNeed(): MutableList<File> {
        log.d(TAG, "Tombstone file size = ${size}")
        if (size <= OLDER_LIMIT_SIZE) {
            return this
        }
        CrashTrackManager.instance.report(
                CrashTrackConstants.ERR_FILE_COUNT_OUT_OF_LIMIT
        )
        // The first size minus ten entries are removed in list order, which is whatever order
        // getAllTombstones returned; for example, 14 files lose the first four.
        var deleteCount = size - OLDER_LIMIT_SIZE
        val deleteIterator = listIterator()
        try {
            // If a delete throws, the loop stops: files already removed stay removed and the rest
            // stay in the list.
            while (deleteCount > 0 && deleteIterator.hasNext()) {
                TombstoneManager.deleteTombstone(deleteIterator.next())
                deleteIterator.remove()
                deleteCount -= 1
            }
        } catch (e: Exception) {
            log.e(TAG, "deleteOlderFileIfNeed failed", e)
        }
        return this
    }

    /**
     * 删除大于 10M 的文件
     */
    private fun MutableList<File>.deleteOverLimitSizeFile(): MutableList<File> {
        val iterator = this.listIterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            // The try wraps each file on its own, so one failure only skips that file and the scan
            // goes on.
            try {
                val fileSize = next.length()
                // The limit is 10485760 bytes, so a file of exactly that size is kept and one byte
                // more is deleted; directories never match because isFile is false.
                val isOverLimited = next.isFile and (fileSize > FILE_MAXIMUM_SIZE)
                if (isOverLimited) {
                    log.w(
                            TAG,
                            "find over size file，delete it : size: $fileSize, path: ${next.absolutePath}"
                    )
                    TombstoneManager.deleteTombstone(next)
                    CrashTrackManager.instance.report(
                            CrashTrackConstants.ERR_FILE_SIZE_OUT_OF_LIMIT
                    )
                    // Removing through the iterator keeps the walk valid while the list shrinks.
                    iterator.remove()
                }
            } catch (e: Exception) {
                log.e(TAG, "deleteOverLimitSizeFile failed", e)
            }
        }
        return this
    }
}
