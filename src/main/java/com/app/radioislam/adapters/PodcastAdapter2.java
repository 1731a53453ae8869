/*
 * Downloaded-files adapter: each row shows a file's name, a tap on the row passes that file to
 * podplay and a tap on its delete view passes it to poddelete. The array is held as given and
 * replaced whole by resetfilelist; a null array shows no rows.
 */
package com.app.radioislam.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.radioislam.R;
import com.app.radioislam.interfaces.Podcast_Listener;

import java.io.File;

/**
 * The downloaded files: tapping a row plays its file, and its delete button deletes it.
 */
public class PodcastAdapter2 extends RecyclerView.Adapter<PodcastAdapter2.ViewHolder> {
    File[] filelist;
    Podcast_Listener podcast_listener;

    public PodcastAdapter2(File[] filelist, Podcast_Listener podcast_listener) {
        this.filelist = filelist;
        this.podcast_listener = podcast_listener;
    }

    /**
     * Does not notify the RecyclerView, so the caller must call a notify method afterwards or the
     * rows shown stay stale.
     */
    public void resetfilelist(File[] filelist) {
        this.filelist = filelist;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.podcast_item2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Captured on each bind, so the listeners act on this row's file even after the array is
        // replaced.
        final File file = filelist[position];
        holder.name.setText(file.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                podcast_listener.podplay(file);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                podcast_listener.poddelete(file);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Null-safe; onBindViewHolder is only called when this count is above zero.
        return filelist == null ? 0 : filelist.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        View delete;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.file_name);
            delete = itemView.findViewById(R.id.delete);
        }
    }
}
