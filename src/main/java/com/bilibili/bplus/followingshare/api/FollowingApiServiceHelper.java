/*
 * Uploads one local image file with extra form fields as a multipart POST to a fixed upload URL
 * and turns the JSON reply into a FollowingUploadImageResponse. uploadPublishImage writes each
 * entry of params as a text part, then the file as a part named by keyName, then the closing
 * boundary. On HTTP 200 it joins the reply lines and hands them to parseReposonse, which accepts
 * only replies whose "code" is 0 and maps their "data" object through
 * FollowingUploadImageResponse.json2Object. Failures inside the request are printed and reported
 * to the caller as null.
 */
package com.bilibili.bplus.followingshare.api;

import android.text.TextUtils;

import com.bilibili.bplus.followingshare.api.entity.FollowingUploadImageResponse;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowingApiServiceHelper {
    /**
     * Picks the part's Content-Type from the end of the file name, ignoring case: a name ending in
     * png gives image/png, one ending in .gif gives image/gif, and any other name, e.g. "a.webp",
     * falls back to image/jpg.
     */
    private static String getMIMEType(File f) {
        String type = "";
        String fileUrl = f.getName();
        if (fileUrl.toLowerCase().endsWith("png")) {
            type = "image/png";
        } else if (fileUrl.toLowerCase().endsWith(".gif")) {
            type = "image/gif";
        } else {
            type = "image/jpg";
        }
        return type;
    }

    class HttpException extends Exception {
    }

    /**
     * Returns null for a null or empty string, for text that is not JSON or lacks "code", and for
     * any nonzero code such as {"code":5}. For code 0 it returns whatever json2Object makes of
     * "data", and a missing "data" also ends in null through the catch.
     */
    public static FollowingUploadImageResponse parseReposonse(String responseStr) {
        if (TextUtils.isEmpty(responseStr)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(responseStr);
            int code = jsonObject.getInt("code");
            if (code == 0) {
                JSONObject data = jsonObject.getJSONObject("data");
                return FollowingUploadImageResponse.json2Object(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param file     图片
     * @param keyName  图片所在的表单字段名
     * @param params   参数区
     * @return 上传成功时返回解析后的结果，否则返回 null
     */
    public static FollowingUploadImageResponse uploadPublishImage(File file, String keyName, Map<String, String> params) {
        byte[] bytes = new byte[16];
        Random rand = new Random();
        rand.nextBytes(bytes);
        // The random UUID separates the parts; it has to appear both in the Content-Type header
        // and before each part, or the server cannot split the body.
        String BOUNDARY = UUID.randomUUID().toString(); //边界标识

        String CONTENT_TYPE = "multipart/form-data"; //内容类型
        HttpURLConnection conn = null;
        try {
            URL url = new URL("https://api.vc.bilibili.com/api/v1/image/upload");
            conn = (HttpURLConnection) url.openConnection();
            //设置超时
            conn.setReadTimeout(100000000);
            conn.setConnectTimeout(100000000);
            //允许输入输出流
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            //使用POST方法
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            // Each parameter becomes its own part: a boundary line, a Content-Disposition naming
            // the key, a blank line, then the value and CRLF. A null value is appended as the text
            // "null".
            if (params != null && params.size() > 0) {
                Iterator<String> iterator = params.keySet().iterator();
                while (iterator.hasNext()) {
                    StringBuffer sb = new StringBuffer();
                    String key = iterator.next();
                    String value = params.get(key);

                    sb.append("--").append(BOUNDARY).append("\r\n");
                    sb.append("Content-Disposition: form-data; name=\"")
                            .append(key).append("\"").append("\r\n").append("\r\n");
                    sb.append(value).append("\r\n");
                    dos.write(sb.toString().getBytes());
                }
            }
            // The file part's header carries both the form field name and the file's own name. The
            // blank line after Content-Type marks where the raw bytes begin.
            StringBuffer sb = new StringBuffer();
            sb.append("--").append(BOUNDARY).append("\r\n");
            sb.append("Content-Disposition:form-data; name=\"" + keyName + "\"; filename=\"" + file.getName() + "\"" + "\r\n");
            sb.append("Content-Type:" + getMIMEType(file) + "\r\n\r\n");
            dos.write(sb.toString().getBytes());

            //读取文件
            InputStream fileIs = new FileInputStream(file);
            // Copies the file in chunks of up to 1024 bytes; the finally closes the file stream
            // even if a write to the connection fails midway.
            byte[] buffer = new byte[1024];
            int len = 0;
            try {
                while ((len = fileIs.read(buffer)) != -1) {
                    dos.write(buffer, 0, len);
                }
            } finally {
                fileIs.close();
            }
            // The CRLF ends the file's bytes, and the boundary followed by "--" tells the server
            // that no more parts follow.
            dos.write("\r\n".getBytes());
            byte[] endData = ("--" + BOUNDARY + "--\r\n").getBytes();
            dos.write(endData);
            // The body is flushed and closed before asking for the response code, which waits for
            // the server's reply to the whole request.
            dos.flush();
            dos.close();
            // Any status other than 200 skips reading the body and ends in the null below.
            if (conn.getResponseCode() == 200) {
                StringBuffer readSB = new StringBuffer();
                // Lines are joined without their line breaks, which does not change how the JSON
                // parses; bytes are decoded with InputStreamReader's default charset.
                BufferedReader rs = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                try {
                    while ((line = rs.readLine()) != null) {
                        readSB.append(line);
                    }
                } finally {
                    rs.close();
                }
                return parseReposonse(readSB.toString());
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the return on success, so the connection is released
            // in each case.
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached on a non-200 status or after a caught exception, so the caller sees the same
        // null as for a reply with a nonzero code.
        return null;
    }


}
