/*
 * Downloads one podcast audio file for a list row and keeps that row's download controls in step.
 * download() starts an asynchronous request; on a response, an AsyncTask streams the body into
 * RadioIslamData on external storage in 1 KB chunks, reporting percent progress through
 * Podcast_Listener.podconnecter. The iscancel flag is shared by the stream loop, the failure
 * handler and stopdownload. If it is set when the task ends, the partial file is deleted and the
 * row is reset; otherwise the row is marked done and poddownloadfinished is called. itemView must
 * be a RelativeLayout whose first child is the download button and whose second child is the stop
 * button.
 */
package com.app.radioislam.services;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.radioislam.fragments.ViewPagerPodcastTab;
import com.app.radioislam.interfaces.Podcast_Listener;
import com.app.radioislam.webservices.APIClient;
import com.app.radioislam.webservices.APIInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadService {
    /**
     * Assigned only after the target path passes the folder check, so onPostExecute deletes only a
     * file inside the download folder.
     */
    File file;
    public   Context context;
    Call<ResponseBody> call;
    View itemView;
    String au_url, name, length;
    Podcast_Listener podcast_listener;
    /**
     * Set by a failed read, a rejected name, a failed request or stopdownload; onPostExecute reads
     * it to choose between cleanup and finishing.
     */
    boolean iscancel;
    RelativeLayout view;
    ViewPagerPodcastTab viewPagerPodcastTab;

    /**
     * The constructor only stores its values; no network work starts until download() is called.
     */
    public DownloadService( View itemView, String au_url, String name, String length, Podcast_Listener podcast_listener, Context context) {
        this.itemView = itemView;
        this.au_url = au_url;
        this.name = name;
        this.length = length;
        iscancel = false;
        this.context=context;
        this.podcast_listener = podcast_listener;


    }


    public   void download() {
          // The call is kept in a field so that stopdownload can cancel it.
          call = APIClient.downloader().create(APIInterface.class).downloadfile(au_url);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                // An error status such as 404 has no body and is handled as a failed download.
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // OkHttp reports -1 when the server sends no length, which is why the progress
                // step checks for a positive size.
                final long filesize=response.body().contentLength();
                AsyncTask<Void, String, String> asyncTask = new AsyncTask<Void, String, String>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // Runs on the main thread before streaming starts: it swaps in the stop
                        // button and clears any earlier cancel.
                        dwnld_start(itemView);
                        iscancel=false;

                    }


                    @Override
                    protected String doInBackground(Void... voids) {
                        // Reports 0 percent before any bytes arrive.
                        podcast_listener.podconnecter(itemView, 0);
                        File fileDirectory = new File(Environment.getExternalStorageDirectory(), "RadioIslamData");
                        if(!fileDirectory.isDirectory())
                        {
                            // Creates the folder on the first download; mkdir creates only the
                            // last path element.
                            fileDirectory.mkdir();
                        }
                        Log.e("Download", "Do in Background Download Audio");
                        OutputStream outputStream = null;
                        InputStream inputStream = null;
                        try {
                            byte[] fileReader = new byte[1024];
                            long fileSizeDownloaded = 0;
                            inputStream = response.body().byteStream();
                            file = null;
                            File target = new File(fileDirectory, name);
                            // A name such as "../x.mp3" resolves outside the folder and is
                            // rejected. Appending the separator stops a sibling folder such as
                            // "RadioIslamDataX" from passing the prefix test.
                            if (!target.getCanonicalPath().startsWith(fileDirectory.getCanonicalPath() + File.separator)) {
                                iscancel = true;
                                throw new IOException("File name outside download folder: " + name);
                            }
                            file = target;
                            outputStream = new FileOutputStream(file);
                            // The loop ends when read returns -1 at the end of the stream; a read
                            // or write error marks the download cancelled and stops it.
                            while (true) {
                                try {
                                    int read = inputStream.read(fileReader);
                                    if (read == -1) {
                                        break;
                                    }
                                    outputStream.write(fileReader, 0, read);
                                    fileSizeDownloaded += read;
                                    // Percent uses long arithmetic so large files don't overflow,
                                    // e.g. 512000 of 1024000 bytes gives 50. An unknown length (-1)
                                    // publishes none.
                                    if (filesize > 0)
                                        publishProgress("" + (int) ((fileSizeDownloaded * 100) / filesize));
                                } catch (Exception e) {
                                    Log.e("OutputStream ", "Exceptiom", e);
                                    iscancel=true;
                                    break;
                                }
                            }

                        } catch (Exception e) {
                            Log.e("Download Exeption", "Test", e);
                            iscancel=true;
                        } finally {
                            // The output stream is closed only when it was opened; the response
                            // body is closed in every case below.
                            if (outputStream != null) {
                                try {
                                    outputStream.flush();
                                    outputStream.close();
                                    inputStream.close();

                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Log.e("Download ERRor", "Test", e);
                                }
                            } else {
                                Log.e("Error", "doInBackground: OUTPUT TREAm Nul");
                            }
                            // The response body is closed here even when no output stream was
                            // opened.
                            response.body().close();
                        }
                        Log.e("Download", "Do in Background Download Audio");
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        Log.e("Finished", "onPostExecute:Downloadd ");
                        // Runs on the main thread after streaming ends, so the row's views can be
                        // changed here.
                        if(iscancel) {
                            if(file!=null) {
                                file.delete();
                            }
                            downloadstop(itemView);
                        }
                        else
                        {
                            downloaded(itemView);
                            podcast_listener.poddownloadfinished();

                        }


                    }

                    @Override
                    protected void onProgressUpdate(String... values) {
                        super.onProgressUpdate(values);
                        // The percent travels as a string and is parsed back to an int before it
                        // reaches the listener.
                        podcast_listener.podconnecter(itemView,Integer.parseInt(values[0]));
                        Log.e("Progeresssss:" , "onProgressUpdate: "+ Integer.parseInt(values[0]));

                    }
                };
                // The thread pool executor lets several downloads run side by side instead of
                // queuing on AsyncTask's default serial executor.
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("Download", "Failde downloading");
                // Also reached from onResponse when there is no body, and when Retrofit reports a
                // call cancelled by stopdownload.
                if(file!=null) {
                    file.delete();
                }
                downloadstop(itemView);
                iscancel=true;
            }
        });
    }

    /**
     * Restores the download/stop pair, then hides the whole control, so a saved episode shows no
     * download control.
     */
    public   void downloaded(View itemView) {
        Log.e("Download", "Download Stoped");
        view = (RelativeLayout) itemView;
        View download = view.getChildAt(0);
        View stop = view.getChildAt(1);
        download.setVisibility(View.VISIBLE);
        stop.setVisibility(View.GONE);
        itemView.setVisibility(View.INVISIBLE);

    }

    /**
     * Same child toggles as downloaded, but the control stays visible so the user can try again.
     */
    public  void downloadstop(View itemView) {
        Log.e("Download", "Download Stoped");
        view = (RelativeLayout) itemView;
        View download = view.getChildAt(0);
        View stop = view.getChildAt(1);
        download.setVisibility(View.VISIBLE);
        stop.setVisibility(View.GONE);
        itemView.setVisibility(View.VISIBLE);

    }

    /**
     * Shows the stop button instead of the download button; the container's own visibility is left
     * unchanged.
     */
    public  void dwnld_start(View itemView) {
        Log.e("Download", "Download started");
        view = (RelativeLayout) itemView;
        View download = view.getChildAt(0);
        View stop = view.getChildAt(1);
        download.setVisibility(View.GONE);
        stop.setVisibility(View.VISIBLE);


    }
    /**
     * Does nothing before download() has created the call. The flag makes a still-pending
     * onPostExecute clean up instead of finishing.
     */
    public void stopdownload()
    {

            if(call!=null) {

                call.cancel();
                iscancel=true;
            }
        }
    }
