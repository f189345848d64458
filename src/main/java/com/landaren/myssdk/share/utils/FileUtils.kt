/*
 * File helpers for sharing: copying a file with NIO channels, turning a path into a file URI
 * string, resolving a content or document URI to a filesystem path through the DATA column, and
 * copying an asset tree into app storage. getRealPathFromUri picks a resolver by API level, and
 * both resolvers end in getDataColumn, which runs the provider query.
 */
package com.landaren.myssdk.share.utils

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.widget.Toast

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel

object FileUtils {

    /**
     * Returns true only when the channel transfer finishes; a null source or path, or a failure
     * while opening or transferring, returns false.
     */
    fun copyFile(src: File?, destPath: String?, destFileName: String): Boolean {
        LogUtils.d("copyFile src:${src?.absolutePath} destPath+destFileName:$destPath$destFileName")
        if (src == null || destPath == null) {
            LogUtils.d("copyFile src or destPath is null")
            return false
        }
        var inputStream: FileInputStream? = null
        var sourceChannel: FileChannel? = null
        var destinationChannel: FileChannel? = null

        // The path is plain concatenation, so destPath must end with a separator: "/sdcard/share/"
        // plus "a.jpg" gives "/sdcard/share/a.jpg".
        val dst = File(destPath + destFileName)

        val shareMkdirDir = File(destPath)
        if (!shareMkdirDir.exists()) {
            shareMkdirDir.mkdirs()
        }
        // An existing target is deleted first, so the copy replaces it rather than appending.
        if (dst.exists()) {
            dst.delete()
        }
        try {
            // A failure here is only logged; the FileOutputStream below then hits the catch and
            // returns false.
            dst.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {
            inputStream = FileInputStream(src)
            sourceChannel = inputStream.channel
            destinationChannel = FileOutputStream(dst).channel
            // A single transferTo call from position 0 for the source's full size.
            sourceChannel!!.transferTo(0, sourceChannel.size(), destinationChannel)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            // Closing the input stream also closes its channel, so the source channel needs no
            // separate close here.
            closeQuietly(inputStream)
            closeQuietly(destinationChannel)
            return false
        } catch (e: IOException) {
            e.printStackTrace()
            closeQuietly(inputStream)
            closeQuietly(destinationChannel)
            return false
        }
        // The copy already succeeded, so a failure while closing is logged and true is still
        // returned.
        try {
            sourceChannel!!.close()
            destinationChannel!!.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        LogUtils.d("copyFile suc")
        return true

    }

    private fun closeQuietly(c: java.io.Closeable?) {
        try {
            c?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun pathToUriStr(path: String?, imageName: String?): String {
        val file = File(path + imageName)
        val uri = if (file.exists()) Uri.fromFile(file) else null
        return uri?.toString() ?: ""
    }


    /**
     * On API 19 and above, document URIs from the media and downloads providers are handled too;
     * below that, the URI goes straight to the provider query.
     */
    fun getRealPathFromUri(context: Context, uri: Uri): String? {
        return if (Build.VERSION.SDK_INT >= 19) {
            getRealPathFromUriAboveApi19(context, uri)
        } else {
            getRealPathFromUriBelowAPI19(context, uri)
        }
    }

    /**
     * 适配api19以下(不包括api19),根据uri获取图片的绝对路径
     */

    private fun getRealPathFromUriBelowAPI19(context: Context, uri: Uri): String? {

        // Queries the given URI directly for its DATA column.
        return getDataColumn(context, uri, null, null)

    }

    /**
     * 适配api19及以上,根据uri获取图片的绝对路径
     */
    private fun getRealPathFromUriAboveApi19(context: Context, uri: Uri): String? {
        var filePath: String? = null
        // Document URIs carry an id that points into another provider, so the path is found by
        // querying that provider.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // 如果是document类型的uri,则通过document id来进行处理
            val documentId = DocumentsContract.getDocumentId(uri)
            if (isMediaDocument(uri)) {
                // 使用':'分割
                val id = documentId.split(":".toRegex()).toTypedArray()
                    .get(1)

                // Looks up that _ID in external image storage.
                val selection = MediaStore.Images.Media._ID + "=?"
                val selectionArgs = arrayOf(id)
                filePath = getDataColumn(
                    context,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    selection,
                    selectionArgs
                )

            } else if (isDownloadsDocument(uri)) {

                // A downloads id must be numeric; otherwise filePath stays null.
                val downloadId = documentId.toLongOrNull()
                if (downloadId != null) {
                    val contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"),
                        downloadId
                    )
                    filePath = getDataColumn(context, contentUri, null, null)
                }
            }
        } else if ("content".equals(uri.scheme, ignoreCase = true)) {
            // 如果是 content 类型的 Uri
            filePath = getDataColumn(context, uri, null, null)
        } else if ("file" == uri.scheme) {
            // 如果是 file 类型的 Uri,直接获取图片对应的路径
            filePath = uri.path
        }
        return filePath
    }

    /**
     * Asks only for the DATA column and reads the first row; returns null for a null cursor, no
     * rows, or any exception, and always closes the cursor in finally.
     */
    private fun getDataColumn(
        context: Context,
        uri: Uri,
        selection: String?,
        selectionArgs: Array<String>?
    ): String? {
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
            if (cursor != null && cursor.moveToFirst()) {
                val column_index = cursor.getColumnIndexOrThrow(projection[0])
                return cursor.getString(column_index)
            }
        } catch (e: Exception) {
            // 查询失败时返回 null
        } finally {
            cursor?.close()
        }
        return null
    }

    private fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }

    private fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    /**
     * 将assets中的文件或目录复制到 newPath
     */
    fun copyFilesFromAssets(context: Context, oldPath: String, newPath: String) {
        try {
            // An empty listing is handled as a file, so an empty asset directory also takes the
            // file branch, where open fails and the exception is caught below.
            val fileNames = context.assets.list(oldPath)!!//获取assets目录下的所有文件及目录名
            if (fileNames.isNotEmpty()) {//如果是目录
                val file = File(newPath)
                file.mkdirs()//如果文件夹不存在，则递归
                // Recurses with matching relative paths, so the asset tree is copied into the same
                // layout under newPath.
                for (fileName in fileNames) {
                    copyFilesFromAssets(
                        context, "$oldPath/$fileName",
                        "$newPath/$fileName"
                    )
                }

            } else {//如果是文件
                val inputStream = context.assets.open(oldPath)
                val fos = FileOutputStream(File(newPath))
                val buffer = ByteArray(1024)
                var byteCount: Int = 0
                // Copies in 1024-byte chunks until read returns -1, writing only the bytes read
                // each time.
                while (-1 != (inputStream.read(buffer)).also({ byteCount = it })) {//循环从输入流读取 buffer字节
                    fos.write(buffer, 0, byteCount)//将读取的输入流写入到输出流
                }
                fos.flush()//刷新缓冲区
                inputStream.close()
                fos.close()
            }
            // Runs on every recursive call, so copying a tree shows one toast for each file and
            // directory.
            Toast.makeText(context, "拷贝成功~~~", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            // Failures are only logged and never passed to the caller.
            e.printStackTrace()
        }
    }

    /**
     * Copies the asset folder with that name into filesDir under the same name, so "share" lands
     * in filesDir/share.
     */
    fun copyFileFromAssets(context: Context, folder: String) {

        val filesDir = context.filesDir

        val newPath = filesDir.path + "/" + folder
        copyFilesFromAssets(context, folder, newPath)

    }


}
