/*
 * Robolectric tests of the podcast tab against Host's local server, covering the feed rows, the
 * hiding of download controls for saved files, downloading, stopping, failed downloads, a title
 * with a parent-directory part, and deleting. Each test sets its pages and saved files before
 * HomeActivity is built, because the feed is fetched while the activity starts. It then drives the
 * looper with Host.waitFor or settle until server answers and background work have reached the
 * views.
 */
package com.app.radioislam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.radioislam.activities.HomeActivity;
import com.app.radioislam.fragments.ViewPagerPodcastTab;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class PodcastTabTest {
    /**
     * Set by tab(rows) or directly by a test; row reads it.
     */
    ViewPagerPodcastTab tab;

    @Rule
    public final Host host = new Host();

    /**
     * Waits until exactly rows children are laid out.
     */
    ViewPagerPodcastTab tab(int rows) {
        tab = Host.home().viewPagerPodcastTab;
        Host.waitFor(() -> tab.podlister1.getChildCount() == rows);
        return tab;
    }

    /**
     * i indexes laid-out children, which matches the adapter position only while the list is not
     * scrolled.
     */
    View row(int i, int id) {
        return tab.podlister1.getChildAt(i).findViewById(id);
    }

    @Test
    public void listsFeedAndHidesDownloadOfSavedFiles() throws Exception {
        // The colon in the first title maps to a hyphen, so this saved file matches item 0: its
        // download area goes INVISIBLE while item 1's stays VISIBLE.
        Host.downloaded("Ep 1- Intro.mp3");
        Host.feed("Ep 1: Intro", "Ep 2");
        tab(2);
        assertEquals("Ep 1: Intro", ((TextView) row(0, R.id.pod_title)).getText().toString());
        assertEquals("Ep 2", ((TextView) row(1, R.id.pod_title)).getText().toString());
        assertEquals(View.INVISIBLE, row(0, R.id.pod_dwnload).getVisibility());
        assertEquals(View.VISIBLE, row(1, R.id.pod_dwnload).getVisibility());
        // The saved-files list fills on its own, so it is awaited separately.
        Host.waitFor(() -> tab.podlister2.getChildCount() == 1);
        assertEquals("Ep 1- Intro.mp3", ((TextView) tab.podlister2.getChildAt(0).findViewById(R.id.file_name)).getText().toString());
    }

    @Test
    public void serverErrorShowsToastOnlyWhileShownAndListsNothing() throws Exception {
        // The first activity is destroyed right after start; once its feed request has reached the
        // server (a 500, since no page is set) and the looper has settled, no toast may appear.
        Host.services();
        Robolectric.buildActivity(HomeActivity.class).create().start().destroy();
        Host.waitFor(() -> Host.requests.contains("/podcast.xml"));
        settle();
        assertNull(ShadowToast.getLatestToast());

        // In the second run the same 500 comes while the activity is shown: a toast must appear,
        // the feed list must have no adapter, and the saved file must still be listed and
        // deletable.
        File file = Host.downloaded("Ep 1.mp3");
        tab = Host.home().viewPagerPodcastTab;
        Host.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Unable to connect Server For Podcast", ShadowToast.getTextOfLatestToast());
        assertNull(tab.podlister1.getAdapter());
        Host.waitFor(() -> tab.podlister2.getChildCount() == 1);
        tab.podlister2.getChildAt(0).findViewById(R.id.delete).performClick();
        assertFalse(file.exists());
        // A count of 0 means the tab reset the file list after the delete.
        assertEquals(0, tab.podlister2.getAdapter().getItemCount());
    }

    @Test
    public void downloadSavesFileAndListsIt() throws Exception {
        Host.feed("Ep 2");
        // /files/0 is the URL that feed gives item 0; this body is what must reach disk.
        Host.pages.put("/files/0", "audio bytes".getBytes(StandardCharsets.UTF_8));
        tab(1);
        ((ViewGroup) row(0, R.id.pod_dwnload)).getChildAt(0).performClick();
        // The first child of row 0's download area was tapped above; the file is expected under
        // the title-derived name.
        File file = new File(Environment.getExternalStorageDirectory(), "RadioIslamData/Ep 2.mp3");
        // The file being listed shows that the download finished and the tab reloaded; the feed
        // row then hides its download area.
        Host.waitFor(() -> tab.podlister2.getChildCount() == 1);
        assertArrayEquals("audio bytes".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(file.toPath()));
        assertEquals(View.INVISIBLE, row(0, R.id.pod_dwnload).getVisibility());
    }

    @Test
    public void stopCancelsDownload() throws Exception {
        Host.feed("Ep 2");
        Host.pages.put("/files/0", "audio bytes".getBytes(StandardCharsets.UTF_8));
        tab(1);
        ViewGroup download = (ViewGroup) row(0, R.id.pod_dwnload);
        // Stop is tapped straight after download, before the looper runs, so no file may remain
        // and both the area and its download button must stay visible.
        download.getChildAt(0).performClick();
        download.getChildAt(1).performClick();
        settle();
        assertFalse(new File(Environment.getExternalStorageDirectory(), "RadioIslamData/Ep 2.mp3").exists());
        assertEquals(View.VISIBLE, download.getVisibility());
        assertEquals(View.VISIBLE, download.getChildAt(0).getVisibility());
    }

    @Test
    public void failedDownloadShowsDownloadAgain() throws Exception {
        Host.feed("Ep 1", "Ep 2");
        // Only item 1 has a page, so item 0's download gets a 500.
        Host.pages.put("/files/1", "audio bytes".getBytes(StandardCharsets.UTF_8));
        tab(2);
        ViewGroup missing = (ViewGroup) row(0, R.id.pod_dwnload);
        missing.getChildAt(0).performClick();
        // Waits until the failing request has reached the server, then settles so the failure
        // reaches the row.
        Host.waitFor(() -> Host.requests.contains("/files/0"));
        settle();
        assertEquals(View.VISIBLE, missing.getChildAt(0).getVisibility());

        // Puts an empty plain file at the folder's path, so that folder cannot hold item 1's
        // download.
        Files.write(new File(Environment.getExternalStorageDirectory(), "RadioIslamData").toPath(), new byte[0]);
        ViewGroup unsaved = (ViewGroup) row(1, R.id.pod_dwnload);
        downloadAndWait(unsaved);
        assertEquals(View.VISIBLE, unsaved.getVisibility());
        assertEquals(View.VISIBLE, unsaved.getChildAt(0).getVisibility());
    }

    /** Taps the row's download button and waits until its background task has ended. */
    static void downloadAndWait(ViewGroup download) {
        // Expects AsyncTask's shared pool to be a ThreadPoolExecutor; its completed count rising
        // past the value read before the tap marks the end of the row's task.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = pool.getCompletedTaskCount();
        download.getChildAt(0).performClick();
        Host.waitFor(() -> pool.getCompletedTaskCount() > done);
        // One more looper step, so the result the task posted to the main thread is handled.
        Host.idle();
    }

    /** Runs the main looper for about 0.6 s, so that answers from the server arrive. */
    static void settle() throws InterruptedException {
        // 30 rounds, each with 50 ms of looper time and 20 ms of real sleep.
        for (int i = 0; i < 30; i++) {
            Host.idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void downloadOutsideFolderIsRefused() {
        // The title gives the file name "../x.mp3", which resolves to x.mp3 beside the folder; the
        // test checks nothing is written there and the area resets to download VISIBLE and stop
        // GONE.
        Host.feed("../x");
        Host.pages.put("/files/0", "audio bytes".getBytes(StandardCharsets.UTF_8));
        tab(1);
        ViewGroup download = (ViewGroup) row(0, R.id.pod_dwnload);
        downloadAndWait(download);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "x.mp3").exists());
        assertEquals(View.VISIBLE, download.getVisibility());
        assertEquals(View.VISIBLE, download.getChildAt(0).getVisibility());
        assertEquals(View.GONE, download.getChildAt(1).getVisibility());
    }

    @Test
    public void deleteRemovesFileAndShowsDownloadAgain() throws Exception {
        File file = Host.downloaded("Ep 1.mp3");
        Host.feed("Ep 1");
        tab(1);
        // Before the delete the saved file hides the row's download area.
        assertEquals(View.INVISIBLE, row(0, R.id.pod_dwnload).getVisibility());
        Host.waitFor(() -> tab.podlister2.getChildCount() == 1);
        tab.podlister2.getChildAt(0).findViewById(R.id.delete).performClick();
        assertFalse(file.exists());
        assertEquals(0, tab.podlister2.getAdapter().getItemCount());
        // After the delete the feed row must show its download area again, so the tab must rebind
        // the feed rows with the new file list.
        assertEquals(View.VISIBLE, row(0, R.id.pod_dwnload).getVisibility());
    }
}
