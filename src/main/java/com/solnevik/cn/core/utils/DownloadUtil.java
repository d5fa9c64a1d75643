/*
 * Downloads a URL on a new thread into the app's download folder, or into internal files when that
 * folder is unavailable, and reports every step by posting to one Handler on the main looper.
 * Because posts run in the order made, the caller sees onStart, then progress updates, then
 * onFinish or onException, and onEnd comes last in every case from the finally block.
 */
package com.solnevik.cn.core.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solnevik.cn.core.callback.DownloadCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在子线程下载文件到应用的下载目录，回调在主线程
 */
public class DownloadUtil {

    public static void downloadApk(final Context context, final String url, final DownloadCallBack callBack) {
        // Bound to the main looper, so every callback runs on the main thread whatever thread
        // called downloadApk.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Posted before the worker starts, so it is queued ahead of anything the worker posts.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks this worker thread until the whole file is written or an exception is
                    // thrown.
                    final String path = download(context, url, handler, callBack);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFinish(path);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onException(e);
                        }
                    });
                } finally {
                    // Posted in finally, after the onFinish or onException post, so onEnd always
                    // arrives last.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onEnd();
                        }
                    });
                }
            }
        }).start();
    }

    private static String download(Context context, String url, Handler handler, final DownloadCallBack callBack) throws Exception {
        // Returns null when external storage is not available.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // The last path segment, without any query; for a URL that ends in a slash it is null and
        // the file is named update.apk. An existing file of the same name is overwritten.
        String name = Uri.parse(url).getLastPathSegment();
        File file = new File(dir, TextUtils.isEmpty(name) ? "update.apk" : name);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // -1 when the server sends no length or the length is larger than an int holds.
            final long max = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long total = 0;
            int lastProgress = -1;
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                total += n;
                // Done in long so total * 100 cannot overflow: with max 1,000,000, total 8192
                // gives 0 and 16384 gives 1. When max is unknown progress stays 0, so only one
                // onProgress call is made.
                final int progress = max > 0 ? (int) (total * 100 / max) : 0;
                // Posts only when the whole percentage changes, so at most 101 progress calls
                // reach the main queue.
                if (progress != lastProgress) {
                    lastProgress = progress;
                    // Copies total into a final local so the posted Runnable reports the count at
                    // this moment, not a later one.
                    final long current = total;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onProgress(progress, current, max);
                        }
                    });
                }
            }
            out.close();
            in.close();
        } finally {
            connection.disconnect();
        }
        return file.getAbsolutePath();
    }
}
