/*
 * Feed list adapter: binds each FeedItems to a row with its title and a download area whose first
 * child starts a download and whose second child stops it. A row's file name is the title plus
 * .mp3, with every colon turned into a hyphen. The area is made INVISIBLE, keeping its space, when
 * filelist holds a file of that name. Each download tap builds a new DownloadService on the holder
 * from the area, URL, name, length, listener and context, and stop acts on the holder's latest
 * one.
 */
package com.app.radioislam.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.radioislam.R;
import com.app.radioislam.interfaces.Podcast_Listener;
import com.app.radioislam.services.DownloadService;
import com.app.radioislam.webservices.FeedItems;

import java.io.File;
import java.util.List;

/**
 * The podcast feed: one row per item, with its title and the download views (pod_dwnload), which
 * are hidden where the item's file is already downloaded.
 */
public class PodcastAdapter1 extends RecyclerView.Adapter<PodcastAdapter1.ViewHolder> {
    List<FeedItems> podcastlist;
    /**
     * Snapshot of the downloaded files, matched by exact name; null means none.
     */
    File[] filelist;
    Podcast_Listener podcast_listener;
    Context context;

    public PodcastAdapter1(List<FeedItems> podcastlist, File[] filelist, Podcast_Listener podcast_listener, Context context) {
        this.podcastlist = podcastlist;
        this.filelist = filelist;
        this.podcast_listener = podcast_listener;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.podcast_item1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final FeedItems item = podcastlist.get(position);
        // For example, "Ep 1: Intro" becomes "Ep 1- Intro.mp3"; the same name goes to
        // DownloadService, so a file it saves is matched here on a later bind.
        final String name = (item.getTitle() + ".mp3").replaceAll(":", "-");
        holder.title.setText(item.getTitle());
        // Set on every bind because recycled holders keep the visibility of their previous item.
        holder.pod_dwnload.setVisibility(isDownloaded(name) ? View.INVISIBLE : View.VISIBLE);
        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored on the holder so that stop can reach it; a second tap replaces it, and
                // stop then reaches only the newest.
                holder.downloadService = new DownloadService(holder.pod_dwnload, item.getAudioUrl(), name,
                        item.getLength(), podcast_listener, context);
                holder.downloadService.download();
            }
        });
        holder.stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stop tap before any download tap does nothing.
                if (holder.downloadService != null) {
                    holder.downloadService.stopdownload();
                }
            }
        });
    }

    /**
     * Linear scan per bind; filelist is fixed at construction, so files saved later count only
     * once a new adapter is made.
     */
    boolean isDownloaded(String name) {
        if (filelist != null) {
            for (File file : filelist) {
                if (file.getName().equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return podcastlist.size();
    }

    /**
     * Requires R.id.pod_dwnload to be a ViewGroup with the download control at index 0 and stop at
     * index 1.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ViewGroup pod_dwnload;
        View download, stop;
        /**
         * One per holder, not per item, so after recycling it can refer to a download started for
         * another item.
         */
        DownloadService downloadService;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.pod_title);
            pod_dwnload = itemView.findViewById(R.id.pod_dwnload);
            download = pod_dwnload.getChildAt(0);
            stop = pod_dwnload.getChildAt(1);
        }
    }
}
