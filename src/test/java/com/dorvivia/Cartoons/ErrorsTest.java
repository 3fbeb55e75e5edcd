/*
 * Runs every test once for each title index 0 to 3, each time against a freshly started stub
 * server serving errors.json and a freshly opened EpisodesActivity. Most tests tap one row through
 * StubServer.tap and inspect the dialog that replaces the loading one; the others wait for a toast
 * or for the loading dialog to close. The row each test taps is fixed by the order of rows in
 * errors.json, so reordering that file changes what every test exercises.
 */
package com.dorvivia.Cartoons;

import static com.dorvivia.Cartoons.StubServer.await;
import static com.dorvivia.Cartoons.StubServer.downloads;
import static com.dorvivia.Cartoons.StubServer.episodes;
import static com.dorvivia.Cartoons.StubServer.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The paths each adapter already checks, run for each title against src/test/resources/errors.json,
 * whose rows are: no "status", a resolver failure, no links, only SD, a Server episode, an unknown
 * status, a Youtube video without itag 22.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ErrorsTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Object[] titles() {
        // Each value is passed to the constructor and also becomes the test's name.
        return new Object[]{0, 1, 2, 3};
    }

    private final int title;
    private EpisodesActivity activity;

    public ErrorsTest(int title) {
        this.title = title;
    }

    @Before
    public void setUp() throws Exception {
        // Started for each test and stopped in tearDown, so serverDown's early stop affects only
        // that test.
        StubServer.start("src/test/resources/errors.json");
        activity = StubServer.open(title);
    }

    @After
    public void tearDown() throws Exception {
        StubServer.stop();
    }

    /**
     * Waits because the toast follows a reply from another thread; the wait ends on any toast, and
     * only then is its text checked.
     */
    private void tapForToast(int row) throws InterruptedException {
        episodes(activity).getChildAt(row).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Internet Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverDown() throws Exception {
        // Loads the list while the server is still up, so only the tap's own request meets the
        // stopped server.
        episodes(activity);
        StubServer.stop();
        tapForToast(4);
    }

    @Test
    public void replyWithoutStatus() throws Exception {
        tapForToast(0);
    }

    @Test
    public void resolverFailure() throws Exception {
        MaterialDialog sorry = (MaterialDialog) tap(activity, 1);
        assertEquals("Sorry!", sorry.getTitleView().getText().toString());
    }

    @Test
    public void resolverPageWithoutLinks() throws Exception {
        AlertDialog quality = (AlertDialog) tap(activity, 2);
        assertEquals("Quality!", shadowOf(quality).getTitle().toString());
        // A page without links still yields the dialog, with an empty list and an OK button.
        assertEquals(0, quality.getListView().getCount());
        assertEquals("OK", quality.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void hdLinkMissing() throws Exception {
        AlertDialog quality = (AlertDialog) tap(activity, 3);
        // Without an hdlink anchor only the SD item is offered.
        assertArrayEquals(new CharSequence[]{"SD"}, shadowOf(quality).getItems());
    }

    @Test
    public void downloadWithoutPermission() throws Exception {
        MaterialDialog dialog = (MaterialDialog) tap(activity, 4);
        // The negative button is Download; without storage permission it must request it with code
        // 1000 and enqueue nothing.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1000, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertEquals(0, downloads(activity).getRequestCount());
    }

    @Test
    public void unknownStatusClosesLoading() throws Exception {
        // Clicks directly instead of using tap, because an unknown status shows no follow-up
        // dialog to wait for.
        episodes(activity).getChildAt(5).performClick();
        final Dialog loading = ShadowDialog.getLatestDialog();
        await(() -> !loading.isShowing());
    }

    @Test
    public void youtubeDownloadWithout720p() throws Exception {
        // Granted so Download gets past the permission check and reaches the extractor.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MaterialDialog dialog = (MaterialDialog) tap(activity, 6);
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        // The extractor runs on AsyncTask's serial executor: once this runs, its reply is posted.
        CountDownLatch extracted = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(extracted::countDown);
        assertTrue(extracted.await(10, TimeUnit.SECONDS));
        // Runs the posted onPostExecute; with itag 22 absent, no download may be queued
        // afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, downloads(activity).getRequestCount());
    }
}
