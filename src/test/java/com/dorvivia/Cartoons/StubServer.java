package com.dorvivia.Cartoons;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/**
 * Runs stubs/server.py, always on the same port (Utils reads its settings once), points the
 * app's settings at it, and drives the app's screens as a user would.
 */
class StubServer {

    private static Process process;

    static String start(String data) throws Exception {
        if (System.getProperty("stub.port") == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty("stub.port", String.valueOf(socket.getLocalPort()));
            }
        }
        process = new ProcessBuilder("python3", "stubs/server.py", "--port", System.getProperty("stub.port"), "--data", data)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String base = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        System.setProperty("cartoons.base_ip", base + "apis2/");
        System.setProperty("cartoons.fb_resolver", base + "fb/download.php");
        System.setProperty("youtube.base", base + "youtube/");
        return base;
    }

    static void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }

    /** Runs the main looper until done holds, as the app's replies arrive from other threads. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == 1000) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits for an episode screen's list and returns it. */
    static RecyclerView episodes(EpisodesActivity activity) throws InterruptedException {
        final RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        await(() -> list.getChildCount() > 0);
        return list;
    }

    static EpisodesActivity open(int title) {
        return Robolectric.buildActivity(EpisodesActivity.class, new Intent().putExtra("title", title)).setup().get();
    }

    /** Taps a row and waits for the dialog that follows the loading one. */
    static Dialog tap(EpisodesActivity activity, int row) throws InterruptedException {
        episodes(activity).getChildAt(row).performClick();
        final Dialog loading = ShadowDialog.getLatestDialog();
        await(() -> ShadowDialog.getLatestDialog() != loading);
        return ShadowDialog.getLatestDialog();
    }

    static ShadowDownloadManager downloads(Context context) {
        return shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
    }
}
