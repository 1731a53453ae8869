/*
 * Plays one file at a time with a synchronously prepared MediaPlayer and drives
 * ViewPagerPodcastTab's static player views. play releases any previous player, prepares the file,
 * sets the views' maximum to its duration in ms and starts playback. updater then reposts itself
 * each second on the main looper for as long as playback runs, calling podProgress. podProgress
 * with seek true also moves playback; release stops the updates and frees the player.
 */
package com.app.radioislam.services;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.app.radioislam.fragments.ViewPagerPodcastTab;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Plays one downloaded podcast file and keeps the podcast tab's player views current.
 */
public class MediaPlayerService {
    MediaPlayer mediaPlayer;
    /**
     * Bound to the main looper, so updater touches the views on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    Runnable updater = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling once isPlaying is false; only another play call restarts the
            // updates.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                podProgress(false, mediaPlayer.getCurrentPosition());
                handler.postDelayed(this, 1000);
            }
        }
    };

    public void play(File file) {
        // Frees the current player and its pending update before a new player is made.
        release();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.prepare();
        } catch (IOException e) {
            Log.e("MediaPlayer", "Unable to play " + file, e);
            // A failed prepare leaves no player, so later podProgress calls return early and the
            // views keep their old values.
            release();
            return;
        }
        int duration = mediaPlayer.getDuration();
        // These static views must already exist, i.e. the tab's view has been created, or this
        // line throws.
        ViewPagerPodcastTab.seeklayout.setVisibility(View.VISIBLE);
        ViewPagerPodcastTab.trackname.setText(file.getName());
        ViewPagerPodcastTab.tracklength.setText(time(duration));
        ViewPagerPodcastTab.seekBar.setMax(duration);
        ViewPagerPodcastTab.podcast_seek.setMax(duration);
        mediaPlayer.start();
        podProgress(false, 0);
        handler.postDelayed(updater, 1000);
    }

    public void podProgress(boolean seek, int progress) {
        if (mediaPlayer == null) {
            return;
        }
        if (seek) {
            mediaPlayer.seekTo(progress);
        }
        ViewPagerPodcastTab.seekBar.setProgress(progress);
        ViewPagerPodcastTab.podcast_seek.setProgress(progress);
        ViewPagerPodcastTab.tracktime.setText(time(progress));
    }

    public void release() {
        handler.removeCallbacks(updater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Formats ms as m:ss, truncating: 90000 gives "1:30" and 59999 gives "0:59"; minutes do not
     * roll into hours, so 3600000 gives "60:00".
     */
    static String time(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
