/*
 * Derives a file name from the link, enqueues a DownloadManager request into the public Downloads
 * directory with an optional Cookie header, and registers a one-off receiver for the completion
 * broadcast. The receiver matches the broadcast against the enqueued id, unregisters itself, and
 * passes the computed path to the listener if one is set by then.
 */
package com.dorvivia.Cartoons.Utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import com.dorvivia.Cartoons.XModel;

import java.io.File;

/**
 * Hands a link to the DownloadManager, saving it in the public Downloads folder, and tells the
 * listener the file's path once the download completes.
 */
public class XDownloader {

    private Activity activity;
    /**
     * Read when the broadcast arrives, not when download is called, so a listener set after
     * download still receives the path.
     */
    private OnDownloadFinished onDownloadFinished;

    public XDownloader(Activity activity) {
        this.activity = activity;
    }

    public void OnDownloadFinishedListerner(OnDownloadFinished onDownloadFinished) {
        this.onDownloadFinished = onDownloadFinished;
    }

    public void download(XModel xModel) {
        // No content disposition or MIME type is given, so the name comes from the URL alone.
        String fileName = URLUtil.guessFileName(xModel.getUrl(), null, null);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(xModel.getUrl()));
        if (xModel.getCookie() != null) {
            request.addRequestHeader("Cookie", xModel.getCookie());
        }
        request.setTitle(fileName);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        request.allowScanningByMediaScanner();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        final long id = manager.enqueue(request);
        // Computed from the guessed name rather than read back from the DownloadManager after
        // completion.
        final String path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName).getPath();
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every completion broadcast reaches every registered receiver, so the id check
                // limits each receiver to its own download; -1 is returned when the extra is
                // absent.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == id) {
                    activity.unregisterReceiver(this);
                    if (onDownloadFinished != null) {
                        onDownloadFinished.onCompleted(path);
                    }
                }
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public interface OnDownloadFinished {
        void onCompleted(String file_path);
    }
}
