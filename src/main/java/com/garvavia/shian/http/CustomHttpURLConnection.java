/*
 * Downloads a file over HTTP into the root of external storage and names it after the last segment
 * of the URL path. While the bytes are copied, it reports percent progress on the given
 * ProgressDialog. The file is returned once the whole body has been written.
 */
package com.garvavia.shian.http;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CustomHttpURLConnection {

    /**
     * 下载apk到外部存储，下载进度（百分比）显示在pd上
     */
    public static File downloadApk(String url, ProgressDialog pd) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        // Any status other than 200 throws before a file is created; the status code goes into the
        // message.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new Exception("下载失败：" + conn.getResponseCode());
        }
        long total = conn.getContentLength();
        // Takes the text after the last '/', so a URL ending in /update.apk is saved as
        // update.apk; an existing file with that name is overwritten.
        String name = url.substring(url.lastIndexOf('/') + 1);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        InputStream is = conn.getInputStream();
        OutputStream os = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            long done = 0;
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
                done += len;
                // getContentLength gives -1 when the size is unknown, so progress is set only for
                // a known size. For example, 4096 of 8192 bytes sets 50; multiplying as a long
                // avoids overflow for large files.
                if (total > 0) {
                    pd.setProgress((int) (done * 100 / total));
                }
            }
        } finally {
            // The streams and the connection are closed even when a read or write throws.
            os.close();
            is.close();
            conn.disconnect();
        }
        return file;
    }
}
