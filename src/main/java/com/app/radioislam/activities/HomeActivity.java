/*
 * Main screen setup: on a fresh start (not a restore) it adds the podcast tab fragment, creates
 * the shared MediaPlayerService, then starts and binds UpdateProgramNamesService. Once the binding
 * connects, the service gets this activity as its listener and pushes lists of upcoming programs
 * into updatePlayList. The podcast adapters call back through Podcast_Listener to set download
 * progress, reload the tab, play a file through mediaPlayerService or delete one. onDestroy undoes
 * the setup in reverse: it calls cancelCallService, unbinds and releases the player.
 */
package com.app.radioislam.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.app.radioislam.R;
import com.app.radioislam.fragments.ViewPagerPodcastTab;
import com.app.radioislam.interfaces.Podcast_Listener;
import com.app.radioislam.interfaces.UpdatePlayListListener;
import com.app.radioislam.model.RadioUpcomingModel;
import com.app.radioislam.services.MediaPlayerService;
import com.app.radioislam.services.UpdateProgramNamesService;

import java.io.File;
import java.util.List;

/**
 * Hosts the podcast tab and shows the upcoming programs that UpdateProgramNamesService fetches.
 */
public class HomeActivity extends FragmentActivity implements Podcast_Listener, UpdatePlayListListener {
    /**
     * Static, so it is shared by every HomeActivity instance, and each onCreate replaces it with a
     * new one.
     */
    public static MediaPlayerService mediaPlayerService;
    /**
     * Not assigned in this class; poddownloadfinished and poddelete dereference it, so it must be
     * set before either runs.
     */
    public ViewPagerPodcastTab viewPagerPodcastTab;
    TextView upcoming;
    UpdateProgramNamesService updateProgramNamesService;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Stays null until the binding connects, which happens after onCreate has returned;
            // onDestroy checks for that.
            updateProgramNamesService = ((UpdateProgramNamesService.LocalBinder) service).getService();
            // From here on the service can deliver program lists to updatePlayList.
            updateProgramNamesService.setUpdatePlayListListener(HomeActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared when the connection is lost, so onDestroy skips cancelCallService.
            updateProgramNamesService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        upcoming = findViewById(R.id.upcoming);
        mediaPlayerService = new MediaPlayerService();
        // On a restore the fragment manager re-adds the fragment itself, so adding it again would
        // put a second tab into R.id.container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, ViewPagerPodcastTab.newInstance("podcast")).commit();
        }
        Intent intent = new Intent(this, UpdateProgramNamesService.class);
        // The service is started as well as bound, because unbindService alone does not stop a
        // started service.
        startService(intent);
        bindService(intent, connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (updateProgramNamesService != null) {
            updateProgramNamesService.cancelCallService();
        }
        // unbindService throws IllegalArgumentException for a connection that is not bound, so
        // this relies on the bindService call in onCreate.
        unbindService(connection);
        mediaPlayerService.release();
        super.onDestroy();
    }

    /**
     * Expects the download row to be a ViewGroup whose second child is its ProgressBar; percent
     * goes straight to setProgress.
     */
    @Override
    public void podconnecter(View itemView, int percent) {
        ((ProgressBar) ((ViewGroup) itemView).getChildAt(1)).setProgress(percent);
    }

    @Override
    public void poddownloadfinished() {
        viewPagerPodcastTab.reloader();
    }

    @Override
    public void podplay(File file) {
        mediaPlayerService.play(file);
    }

    @Override
    public void poddelete(File file) {
        file.delete();
        // Runs after the file is removed from disk, so the tab can drop it from its lists.
        viewPagerPodcastTab.deleted(file);
    }

    @Override
    public void updatePlayList(List<RadioUpcomingModel> radioUpcomingModelList) {
        // Builds one "startTime showName" line per program, e.g. 10:00 News and 11:00 Talk give
        // "10:00 News\n11:00 Talk\n", and trim removes the final newline; an empty list leaves the
        // field empty.
        StringBuilder text = new StringBuilder();
        for (RadioUpcomingModel program : radioUpcomingModelList) {
            text.append(program.getStartTime()).append(' ').append(program.getShowName()).append('\n');
        }
        upcoming.setText(text.toString().trim());
    }
}
