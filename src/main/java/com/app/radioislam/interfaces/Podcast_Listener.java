package com.app.radioislam.interfaces;

import android.view.View;

import java.io.File;

/**
 * Implemented by the activity hosting the podcast tab: download progress and completion, and the
 * play and delete taps of a downloaded file.
 */
public interface Podcast_Listener {
    void podconnecter(View itemView, int percent);

    void poddownloadfinished();

    void podplay(File file);

    void poddelete(File file);
}
