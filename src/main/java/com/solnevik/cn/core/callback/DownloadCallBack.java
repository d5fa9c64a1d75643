/*
 * DownloadUtil.downloadApk posts these on the main thread: onStart first, then onProgress when the
 * percentage changes, then onFinish or onException, and onEnd last.
 */
package com.solnevik.cn.core.callback;

/**
 * 下载回调，均在主线程调用
 */
public interface DownloadCallBack {

    void onStart();

    /**
     * @param progress 百分比
     * @param total    已下载字节数
     * @param max      文件总字节数，未知时为 -1
     */
    void onProgress(int progress, long total, long max);

    void onFinish(String path);

    void onException(Exception e);

    void onCancel();

    void onEnd();
}
