/*
 * Contract for pluggable URL downloaders: canDownloadUrl says whether an implementation handles a
 * URL, and allowCache says whether its results may be cached. download delivers the stream through
 * UrlDownloaderCallback and also receives a completion Runnable.
 */
package com.alletia.meteoalarm.urlimageviewhelper;

import android.content.Context;

import java.io.InputStream;

public interface UrlDownloader {
    interface UrlDownloaderCallback {
        void onDownloadComplete(UrlDownloader downloader, InputStream inputStream, String path);
    }

    boolean canDownloadUrl(String url);
    boolean allowCache();
    void download(Context context, String url, String filename,
            UrlDownloaderCallback callback, Runnable completion);
}
