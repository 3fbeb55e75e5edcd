package com.dorvivia.Cartoons;

import android.app.Activity;

import com.dorvivia.Cartoons.Utils.XDownloader;

/**
 * Downloads a file that the app's server hosts, the same way as any other link.
 */
public class ServerDownload extends XDownloader {

    public ServerDownload(Activity activity) {
        super(activity);
    }

    public void download(String url) {
        download(new XModel(url, null));
    }
}
