/*
 * Runs on the md5 thread that DownloadHelper.start posts to: a local file whose hash already
 * matches is reported at once, otherwise an OkHttp download is queued, streamed into a side file,
 * hashed and moved to the final path. Each outcome in the shown code ends in helper.back, which
 * posts to the main thread; most failures are also sent through kibanaReport. tempMd5 is the
 * lowercased hash used for every comparison, while md5 is the caller's original value handed back
 * in the callback.
 */
package com.landaren.combo.font

import android.text.TextUtils
import com.torvinor.support.base.getMd5
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

class DownloadStartTask(private val helper: DownloadHelper,
                        private val file: File,
                        private val tempMd5: String?,
                        private val md5 : String?,
                        private val callback : (Boolean, String?) -> Unit,
                        private val url: String,
                        private val path: String) : Runnable {
    override fun run() {
        // An existing file with a matching hash skips the network entirely; with no expected md5
        // it is downloaded again.
        if (file.exists()) {
            if (!TextUtils.isEmpty(tempMd5)) {
                // This local md5 is the hash of the file on disk and shadows the field, which is
                // why the match below passes this.md5 back to the caller.
                val md5: String = file.getMd5()
                if (md5 == tempMd5) {
                    helper.back(true, this.md5, callback)
                    return
                }
            }
        } else {
            // The parent directory must exist before the download starts, because the .tmp file
            // below is opened in that same directory.
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
        }
        val request: Request = Request.Builder()
            .url(url)
            .build()
        val call: Call = helper.mOkHttpClient.newCall(request)
        // enqueue runs these callbacks on OkHttp's own threads, so run returns at once and the md5
        // thread can move on to later tasks while the transfer is still going.
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                helper.kibanaReport("download file $url failed , path is $path,md5 is $tempMd5,the exception is $e")
                helper.back(false, md5, callback)
            }

            @Throws(FileNotFoundException::class)
            override fun onResponse(call: Call, response: Response) {
                // Only exactly 200 counts as success; any other code, including other 2xx codes,
                // is reported and fails.
                if (response.code != 200) {
                    helper.kibanaReport("download file $url failed , path is $path,md5 is $tempMd5,"
                            + "the code is " + response.code + " and the msg is " + response.message)
                    response.close()
                    helper.back(false, md5, callback)
                    return
                }
                val buf = ByteArray(2048)
                var len: Int
                // A response without a body fails without a kibanaReport entry.
                val inputStream = response.body?.byteStream() ?: run {
                    helper.back(false, md5, callback)
                    return
                }
                // Data goes to a side file first so a broken transfer never leaves a partial file
                // at the final path.
                val tempFile = File("$path.tmp")

                var temp: FileOutputStream? = null
                try {
                    temp = FileOutputStream(tempFile)
                    len = inputStream.read(buf)
                    while (len != -1) {
                        temp.write(buf, 0, len)
                        len = inputStream.read(buf)
                    }
                    temp.flush()
                    temp.close()
                    inputStream.close()
                    val fileMd5: String = tempFile.getMd5()
                    // When tempMd5 is null this comparison never holds, so the download is
                    // discarded and failure is reported.
                    if (fileMd5 == tempMd5) {
                        if (file.exists()) {
                            // The old file is deleted first because renameTo may fail when the
                            // target already exists on some file systems.
                            file.delete()
                        }
                        tempFile.renameTo(file)
                        helper.back(true, md5, callback)
                    } else {
                        helper.kibanaReport(
                            "md5 is not right,url is $url,md5 is $tempMd5"
                            + ",the download md5 is $fileMd5,the path is $path"
                        )
                        tempFile.delete()
                        helper.back(false, md5, callback)
                    }
                } catch (e: IOException) {
                    // temp is null if the stream could not be opened, and runCatching stops a
                    // failing close from skipping the cleanup steps after it.
                    runCatching { temp?.close() }
                    response.close()
                    tempFile.delete()
                    helper.kibanaReport("save file io exception $e")
                    helper.back(false, md5, callback)
                }

            }
        })
    }
}
