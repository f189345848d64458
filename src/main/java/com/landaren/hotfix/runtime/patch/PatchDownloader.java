/*
 * Downloads a URL over HttpURLConnection into an elekto subfolder of a cache directory, replacing
 * any file with the same name. It returns the saved file, or null on failure.
 */
package com.landaren.hotfix.runtime.patch;

import com.landaren.hotfix.runtime.helper.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PatchDownloader {

    /**
     *  下载远程的文件到 cacheDir 下的 elekto 文件夹中
     *
     * @param url
     * @param cacheDir  cacheDir
     * @param localFileName localFileName
     * @return 下载完成的文件，失败返回 null
     */
    public static File download(String url, File cacheDir, String localFileName) {
        File file = new File(cacheDir, "elekto/");
        // mkdir creates only this one level, so cacheDir must already exist. Its result is
        // ignored, and a missing folder surfaces later as an IOException from the output stream.
        file.mkdir();
        file = new File(file, localFileName);
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream fileOutputStream = null;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            URL url1 = new URL(url);
            connection = (HttpURLConnection) url1.openConnection();
            // The code is only logged; for error statuses, getInputStream throws IOException and
            // the method returns null.
            int responseCode = connection.getResponseCode();
            Logger.v("download response code:" + responseCode);
            inputStream = connection.getInputStream();
            // This is -1 when the server sends no length, which skips the completeness check
            // below.
            int contentLength = connection.getContentLength();
            fileOutputStream = new FileOutputStream(file);
            int total = 0;
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, read);
                total += read;
            }
            // For example, a declared length of 1000 with only 800 bytes read throws, so the
            // caller gets null.
            if (contentLength >= 0 && total < contentLength) {
                throw new IOException("incomplete download: " + total + "/" + contentLength);
            }
            return file;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}
