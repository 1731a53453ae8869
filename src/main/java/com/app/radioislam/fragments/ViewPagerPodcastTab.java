/*
 * Shows podcasts in two vertical lists: the top list holds episodes from a remote RSS feed, and
 * the bottom list holds audio files already saved in the RadioIslamData folder on external
 * storage. onCreateView scans the folder first and then starts the asynchronous feed request, so
 * the saved-file array already exists when the feed response builds the top adapter with it. The
 * text views, seek bars and seek layout are static, so other classes can reach the current tab's
 * widgets without holding a reference to it. Attaching also stores this tab in HomeActivity's
 * viewPagerPodcastTab field. After a download or a deletion, reloader rescans the folder and
 * refreshes the bottom list.
 */
package com.app.radioislam.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.radioislam.R;
import com.app.radioislam.activities.HomeActivity;
import com.app.radioislam.adapters.PodcastAdapter1;
import com.app.radioislam.adapters.PodcastAdapter2;
import com.app.radioislam.interfaces.Podcast_Listener;
import com.app.radioislam.interfaces.UpdatePlayListListener;
import com.app.radioislam.model.RadioUpcomingModel;
import com.app.radioislam.webservices.APIClient;
import com.app.radioislam.webservices.APIInterface;
import com.app.radioislam.webservices.FeedItems;
import com.app.radioislam.webservices.RSS;

import java.io.File;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewPagerPodcastTab extends Fragment {
    /**
     * Key under which newInstance stores its single string argument; nothing in this class reads
     * it back.
     */
    private static final String ARG_PARAM1 = "param1";
    private List<RadioUpcomingModel> mRadioUpcomingModelList, mUpcomingModelList;
    private UpdatePlayListListener mUpdatePlayListListener;

    public RecyclerView podlister1, podlister2;
    List<FeedItems> podcastlist, podcastlist1;
    PodcastAdapter2 adapter;
    Podcast_Listener podcastListener;
    /**
     * Static widget references are overwritten by every onCreateView, so they always point at the
     * most recently created view.
     */
    public static TextView trackname, tracktime, tracklength;
    public static SeekBar seekBar, podcast_seek;
    public static LinearLayout seeklayout;
    ImageView arrow;
    boolean visible1;
    private ProgressDialog mProgressDialog;
    /**
     * Two separate listFiles results of the same folder; File.listFiles returns null when the
     * folder does not exist or cannot be read.
     */
    File[] fillelist, filelistback;
    NestedScrollView nestedScrollView;
    /**
     * Stays false until reloader first runs, so notifyre does nothing for the first scan.
     */
    boolean isnotify;
    List<String> pod_downloaded;
    /**
     * Set to true once the feed adapter has been built, and back to false when the feed request
     * fails.
     */
    public boolean loadcompleted;

    public static ViewPagerPodcastTab newInstance(String param1) {
        ViewPagerPodcastTab fragment = new ViewPagerPodcastTab();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.view_pager_podcast_tab, container, false);
        podlister1 = view.findViewById(R.id.podcastlist1);
        podlister2 = view.findViewById(R.id.podcastlist2);
        trackname = view.findViewById(R.id.trackname);
        tracklength = view.findViewById(R.id.tracklength);
        tracktime = view.findViewById(R.id.tracktime);
        seeklayout = view.findViewById(R.id.seeklayout);
        seekBar = view.findViewById(R.id.seek);
        podcast_seek = view.findViewById(R.id.seek1);
        // Makes the thumb fully transparent; mutate() gives this seek bar its own drawable state,
        // so other views sharing the drawable keep their thumb.
        seekBar.getThumb().mutate().setAlpha(0);
        nestedScrollView = view.findViewById(R.id.nested_scroll);
        arrow = view.findViewById(R.id.collaps);
        // The top list starts expanded, which matches the first arrow click collapsing it.
        visible1 = true;
        loadcompleted=false;
        isnotify=false;

        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity());
        layoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        podlister1.setLayoutManager(layoutManager1);

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity());
        layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        podlister2.setLayoutManager(layoutManager2);

        // The folder scan must come first because the feed callback hands fillelist to the top
        // adapter.
        LoadDownloaded();
        loadPodcast();

        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Each click flips visible1; a collapsed list shows the down arrow and an expanded
              // list shows the up arrow.
              if(visible1)
              {
                  arrow.setImageResource(R.drawable.ic_arrow_down);
                  podlister1.setVisibility(View.GONE);
                  visible1=false;
              }
              else
              {

                  arrow.setImageResource(R.drawable.ic_arrow_up_);
                  podlister1.setVisibility(View.VISIBLE);
                  visible1=true;

              }
                }
        });

        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Scrolling down hides the seek layout and scrolling up shows it again; a change
                // with equal positions leaves it as it is.
                if(scrollY>oldScrollY)
                {
                    seeklayout.setVisibility(View.GONE);
                }
                if(scrollY<oldScrollY)
                {
                    seeklayout.setVisibility(View.VISIBLE);
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looks the lists up again by the same ids on the same view, so the fields keep the
        // objects set in onCreateView.
        podlister1 = view.findViewById(R.id.podcastlist1);
        podlister2 = view.findViewById(R.id.podcastlist2);
        // Only releasing the thumb seeks: the final position goes to the media player service
        // once, not on every progress step.
        podcast_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                HomeActivity.mediaPlayerService.podProgress(true, seekBar.getProgress());

            }
        });
    }

    /**
     * Each call builds a new bottom adapter from a fresh scan. The activity cast works because
     * onAttach throws unless the host implements Podcast_Listener.
     */
    public void LoadDownloaded() {
        String path = Environment.getExternalStorageDirectory()
                .getPath() + "/RadioIslamData";
        File directory = new File(path);
        fillelist = directory.listFiles();
        filelistback = directory.listFiles();

        adapter = new PodcastAdapter2(fillelist, (Podcast_Listener) getActivity());
        podlister2.setAdapter(adapter);
    }

    PodcastAdapter1 adapterload;

    /**
     * Passes both the feed items and the latest folder scan to the top adapter, and records that
     * loading has completed.
     */
    public void preparePodcastProgramsList() {
         loadcompleted=true;
        adapterload = new PodcastAdapter1(podcastlist, fillelist,
                (Podcast_Listener) getActivity(), getActivity());
        podlister1.setAdapter(adapterload);

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host without UpdatePlayListListener is only logged and leaves the field null, whereas
        // a missing Podcast_Listener stops the attach with an exception.
        try {
            mUpdatePlayListListener = (UpdatePlayListListener) context;
        } catch (ClassCastException e) {
            // gets thrown if the object hosting this UI does not implement the UpdatePlayListListener interface
            e.printStackTrace();
        }
        if (context instanceof Podcast_Listener) {
            podcastListener = (Podcast_Listener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement Podcast_Listener");
        }
        ((HomeActivity) getActivity()).viewPagerPodcastTab = this;


    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping both listeners releases the reference to the detached host.
        mUpdatePlayListListener = null;
        podcastListener = null;
    }

    //Hides the seek bar layout when this tab becomes visible; before the first view exists it starts hidden
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && seeklayout != null) {
            seeklayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * The request is asynchronous, and Retrofit delivers the callback on the main thread. A null
     * body shows a toast but keeps any earlier podcastlist, so a refresh that fails after an
     * earlier success rebuilds the top list from the old items.
     */
    public void loadPodcast() {
        APIInterface apiInterface = APIClient.getPodcast().create(APIInterface.class);
        Call<RSS> call = apiInterface.getPodcast();
        call.enqueue(new Callback<RSS>() {
            @Override
            public void onResponse(Call<RSS> call, Response<RSS> response) {
                RSS rss = response.body();
                Log.e("Fetching", "Podcast fetching to app");
                // Check if response is successful
                if (rss != null) {
                    podcastlist = rss.getItems();

                } else if (getActivity() != null) {
                    //Retrofit get response failed; no toast once the tab has left its activity
                    Toast.makeText(getActivity(), "Unable to connect Server For Podcast", Toast.LENGTH_SHORT).show();
                }
                if (podcastlist!=null) {
                    preparePodcastProgramsList();
                }
            }

            @Override
            public void onFailure(Call<RSS> call, Throwable t) {
                //Retrofit get response failed
                Log.e("Test", "onReceive: Network available faild dowload");
                // A network failure shows no message; it only clears the completion flag.
                loadcompleted=false;

            }
        });
    }

    /**
     * Gives the bottom adapter the fresh scan and redraws every row, but only once reloader has
     * enabled it.
     */
    void notifyre() {
        if (isnotify) {
            adapter.resetfilelist(fillelist);
            podlister2.getAdapter().notifyDataSetChanged();
        }

    }

    /**
     * The flag must be set before notifyre, or the refresh would be skipped.
     */
    public void reloader() {
        isnotify = true;
        LoadDownloaded();
        notifyre();
    }

    /**
     * Neither a back press nor a touch outside closes this dialog; it stays open until
     * mProgressDialog is dismissed.
     */
    void showprogress() {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading_text));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Rescans the folder, then shows the download button again on the feed row whose file name
     * matches the deleted file. A title is matched as title + ".mp3" with ':' replaced by '-',
     * e.g. "Ep 1: Intro" becomes "Ep 1- Intro.mp3". Before the feed has loaded, only the rescan runs.
     */
    public void deleted(File item)
    {
        reloader();
        String name=   item.getName();

        // The null check in the loop condition lets a deletion before the feed loads skip straight
        // past the loop.
        for(int i=0;podcastlist!=null && i<podcastlist.size();i++)
        {
            String feedFileName=podcastlist.get(i).getTitle()
                    + ".mp3";
            feedFileName=  feedFileName.replaceAll(":","-");
            // The loop does not stop at the first match, so every row whose title maps to the same
            // file name gets its download button back.
            if(feedFileName.equals(name))
            {
                Log.e("Test", "deleted: podidentical" );
                podlister1.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.pod_dwnload).setVisibility(View.VISIBLE);

            }
            else
            {
                Log.e("Test", "deleted: pod" );
            }

        }

    }
}
