/*
 * Checks podcast playback in the podcast tab. Before any track is chosen, releasing the seek thumb
 * leaves the time text empty. Clicking the single downloaded file shows the seek layout, the file
 * name and its length, sets the seek maximum in milliseconds and starts the player. Releasing the
 * thumb moves the player to the seek bar's progress, and the shown time then keeps advancing.
 */
package com.app.radioislam.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.app.radioislam.Host;
import com.app.radioislam.activities.HomeActivity;
import com.app.radioislam.fragments.ViewPagerPodcastTab;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {
    @Rule
    public final Host host = new Host();

    @Test
    public void tapPlaysFileAndReleasingThumbSeeks() throws Exception {
        Host.downloaded("Ep 1.mp3");
        ViewPagerPodcastTab tab = Host.home().viewPagerPodcastTab;
        SeekBar seek = ViewPagerPodcastTab.podcast_seek;
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seek).getOnSeekBarChangeListener();
        listener.onStopTrackingTouch(seek);
        assertEquals("", ViewPagerPodcastTab.tracktime.getText().toString());

        Host.waitFor(() -> tab.podlister2.getChildCount() == 1);
        tab.podlister2.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, ViewPagerPodcastTab.seeklayout.getVisibility());
        assertEquals("Ep 1.mp3", ViewPagerPodcastTab.trackname.getText().toString());
        // The 90,000 ms length is shown as minutes and two-digit seconds, which gives "1:30".
        assertEquals("1:30", ViewPagerPodcastTab.tracklength.getText().toString());
        assertEquals(90_000, seek.getMax());
        assertTrue(HomeActivity.mediaPlayerService.mediaPlayer.isPlaying());

        seek.setProgress(45_000);
        listener.onStopTrackingTouch(seek);
        shadowOf(Looper.getMainLooper()).idle();
        // The progress value of 45,000 becomes the player position, and the main looper has to be
        // idled first for that to happen.
        assertEquals(45_000, HomeActivity.mediaPlayerService.mediaPlayer.getCurrentPosition());
        assertEquals("0:45", ViewPagerPodcastTab.tracktime.getText().toString());
        // About one second of looper time moves the display from 0:45 to 0:46.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("0:46", ViewPagerPodcastTab.tracktime.getText().toString());
    }
}
