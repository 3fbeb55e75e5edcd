/*
 * Runs each of three flows once per title, using the title index and a short name that the sample
 * data embeds in its YouTube ids. Each test opens the episode screen against sample.json with
 * storage permission already granted, taps a row, presses Watch (positive) and then Download
 * (negative) on the result dialog, starts the recorded player activity itself, and checks the URL
 * the player loads and the DownloadManager request. Rows 0, 1 and 2 are the Server, YouTube and
 * Facebook episodes.
 */
package com.dorvivia.Cartoons;

import static com.dorvivia.Cartoons.StubServer.downloads;
import static com.dorvivia.Cartoons.StubServer.episodes;
import static com.dorvivia.Cartoons.StubServer.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.NetworkDispatcher;
import com.dorvivia.xplayer.XPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collection;

/**
 * Each title's adapter carries its own copy of the three flows: each is run against the sample
 * data, from a tap on the episode screen to the player and the download.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class FlowsTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static Collection<Object[]> titles() {
        // The second value names each run and is joined into the expected YouTube id, for example
        // "jan" gives "janYt01".
        return Arrays.asList(new Object[][]{{0, "jan"}, {1, "motu"}, {2, "bean"}, {3, "oggy"}});
    }

    private final int title;
    private final String name;
    private String base;
    private EpisodesActivity activity;

    public FlowsTest(int title, String name) {
        this.title = title;
        this.name = name;
    }

    @Before
    public void setUp() throws Exception {
        // base is the stub server's root URL, which every expected link below begins with.
        base = StubServer.start("stubs/sample.json");
        activity = StubServer.open(title);
        // Granted up front so Download goes straight to the DownloadManager instead of asking for
        // permission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        StubServer.stop();
    }

    /**
     * The started-activity intent is taken right after Watch, so it is the player's intent, before
     * Download runs.
     */
    private Intent watchAndDownload(MaterialDialog dialog) {
        assertEquals("Congratulations!", dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent watch = shadowOf(activity).getNextStartedActivity();
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        return watch;
    }

    /** Starts the player that Watch asked for, and returns its view. */
    private View play(Intent watch) throws Exception {
        // The class comes from the intent, so one helper starts whichever of the three players
        // Watch chose.
        Class<? extends Activity> player = Class.forName(watch.getComponent().getClassName()).asSubclass(Activity.class);
        // Each player sets a single view as its content, so the content frame's first child is the
        // VideoView or WebView.
        return ((ViewGroup) Robolectric.buildActivity(player, watch).setup().get().findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void serverEpisode() throws Exception {
        Intent watch = watchAndDownload((MaterialDialog) tap(activity, 0));
        assertEquals(ServerVideoView.class.getName(), watch.getComponent().getClassName());
        // mUri is VideoView's private field holding the URI given to setVideoURI, read by
        // reflection because there is no public getter.
        assertEquals(base + "videos/sample.mp4", ReflectionHelpers.getField(play(watch), "mUri").toString());
        // This flow enqueues without a background step, so exactly one request already exists and
        // no wait is needed.
        assertEquals(1, downloads(activity).getRequestCount());
        assertEquals(base + "videos/sample.mp4", shadowOf(downloads(activity).getRequest(0)).getUri().toString());
    }

    @Test
    public void youtubeEpisode() throws Exception {
        Intent watch = watchAndDownload((MaterialDialog) tap(activity, 1));
        assertEquals(Video_player.class.getName(), watch.getComponent().getClassName());
        assertEquals("https://www.youtube.com/embed/" + name + "Yt01", shadowOf((WebView) play(watch)).getLastLoadedUrl());
        // The YouTube download passes through the extractor first, so only the toast is immediate
        // and the request has to be awaited.
        assertEquals("Downloading Start...", ShadowToast.getTextOfLatestToast());
        StubServer.await(() -> downloads(activity).getRequestCount() == 1);
        assertEquals(base + "videos/sample.mp4?itag=22", shadowOf(downloads(activity).getRequest(0)).getUri().toString());
        // The request's title and file name come from the tapped row's episode text, with ".mp4"
        // appended to the file name.
        String episode = ((TextView) episodes(activity).getChildAt(1).findViewById(R.id.episode)).getText().toString();
        assertEquals(episode, shadowOf(downloads(activity).getRequest(0)).getTitle().toString());
        assertEquals(episode + ".mp4", shadowOf(downloads(activity).getRequest(0)).getDestination().getLastPathSegment());
    }

    @Test
    public void facebookEpisode() throws Exception {
        AlertDialog quality = (AlertDialog) tap(activity, 2);
        assertEquals("Quality!", shadowOf(quality).getTitle().toString());
        assertArrayEquals(new CharSequence[]{"SD", "HD"}, shadowOf(quality).getItems());
        // Item 1 is HD, which the stub serves as the hd=1 variant of the sample video.
        shadowOf(quality).clickOnItem(1);
        Intent watch = watchAndDownload((MaterialDialog) ShadowDialog.getLatestDialog());
        assertEquals(XPlayer.class.getName(), watch.getComponent().getClassName());
        assertEquals(base + "videos/sample.mp4?hd=1", ReflectionHelpers.getField(play(watch), "mUri").toString());
        assertEquals(base + "videos/sample.mp4?hd=1", shadowOf(downloads(activity).getRequest(0)).getUri().toString());
    }

    @Test
    public void tapsShareOneRequestQueue() throws Exception {
        // A second tap on the same row must not add Volley network dispatcher threads, which each
        // newly started request queue would add.
        tap(activity, 0);
        long dispatchers = volleyDispatchers();
        tap(activity, 0);
        assertEquals(dispatchers, volleyDispatchers());
    }

    private static long volleyDispatchers() {
        // Counts live dispatcher threads across the whole JVM, not just this activity's.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }
}
