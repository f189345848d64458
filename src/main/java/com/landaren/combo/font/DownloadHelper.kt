/*
 * Singleton that queues downloads, file deletions and font cleanup on one background HandlerThread
 * and posts results back to the main thread. start queues a DownloadStartTask that is given this
 * helper, so the task can reach the shared client, back and kibanaReport. All tasks share one
 * looper, so they run one at a time in the order they were posted.
 */
package com.landaren.combo.font

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.trace.KibanaDataReport
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient

/**
 * 下载帮助类
 */
class DownloadHelper private constructor() {

    /**
     * The connection pool keeps at most 5 idle connections alive for 20 seconds.
     */
    var mOkHttpClient = OkHttpClient().newBuilder()
        .connectTimeout(40L, TimeUnit.SECONDS)
        .readTimeout(60L, TimeUnit.SECONDS)
        .connectionPool(ConnectionPool(5, 20L, TimeUnit.SECONDS))
        .writeTimeout(60L, TimeUnit.SECONDS).build()

    private val mMainHanlder: Handler = Handler(Looper.getMainLooper())

    /**
     * The thread starts when the helper is constructed and is not quit anywhere in this class.
     */
    private val md5Handler : Handler = run {
        val mThread = HandlerThread("sdk_download_md5")
        mThread.start()
        Handler(mThread.looper)
    }

    /**
     * 重置连接保活时长
     */
    fun resetKeepAliveConnectTime(seconds: Int) {
        // Rebuilds the client with the same settings except keep-alive. For example, 30 keeps idle
        // connections for 30 seconds.
        mOkHttpClient = mOkHttpClient.newBuilder()
            .connectionPool(ConnectionPool(5, seconds.toLong(), TimeUnit.SECONDS)).build()
    }

    /**
     * 下载文件
     * @Param url 下载接口
     * @Param path 本地路径
     * @Param md5 对应文件的md5值
     * @Param callback 回调函数，Boolean表示是否下载成功，true表示成功，false表示失败
     */
    fun start(url: String, path: String,
              md5: String?, callback: (Boolean, String?) -> Unit) {
        //md5 校验统一小写
        val tempMd5 = md5?.lowercase(Locale.getDefault())
        val file = File(path)
        // The task receives both the lowercased MD5 and the original one.
        md5Handler.post(DownloadStartTask(this, file, tempMd5, md5, callback, url, path))
    }

    /**
     * 传入路径删除该缓存文件
     * @Param path 待删除文件路径
     */
    fun clean(path: String) {
        md5Handler.post(DeleteFileRunnable(path))
    }

    /**
     * 在md5线程执行清理字体的任务
     * @Param runnable 清理任务
     */
    fun clearFont(runnable: Runnable) {
        md5Handler.post(runnable)
    }

    /**
     * 在主线程回调结果
     */
    internal fun back(isSuccess: Boolean, md5: String?, callback: (Boolean, String?) -> Unit) {
        // Callers therefore always receive results on the main thread.
        mMainHanlder.post(DeliverResultRunnable(callback, isSuccess, md5))
    }

    /**
     * 客户端上报
     * @param msg 失败原因
     */
    internal fun kibanaReport(msg: String) {
        LogUtils.d("kibanaReport :$msg")

        //埋点上报
        hashMapOf(
            "DownloadHelper" to msg
        ).run {
            // Reports a single-entry map keyed "DownloadHelper".
            KibanaDataReport.getInstance().report(this)
        }
    }

    object DownloadHolder {
        val holder = DownloadHelper()
    }

    companion object {
        /**
         * Java callers see the getter as instance(). It and getInstance return the one object held
         * by DownloadHolder.
         */
        @get:JvmName("instance")
        val instance = DownloadHolder.holder
        fun getInstance() = instance
    }

}
