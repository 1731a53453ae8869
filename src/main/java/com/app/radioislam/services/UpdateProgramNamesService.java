package com.app.radioislam.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.app.radioislam.interfaces.UpdatePlayListListener;
import com.app.radioislam.model.RadioUpcomingModel;
import com.app.radioislam.webservices.APIClient;
import com.app.radioislam.webservices.APIInterface;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Refreshes the upcoming program list every minute and passes non-empty results to the listener
 * set by a bound client.
 */
public class UpdateProgramNamesService extends Service {
    //This service is for updating program names on every 60 seconds.

    private List<RadioUpcomingModel> mRadioUpcomingModelList;
    /**
     * The Handler is bound to the thread that creates the service, the main thread, so each fetch
     * is started from there.
     */
    private Handler mHandler = new Handler();
    private final IBinder iBinder = new LocalBinder();
    private int counter = 0;
    private UpdatePlayListListener mUpdatePlayListListener;
    private CallService callService;

    public UpdateProgramNamesService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command cancels the previous task and creates a new one, so the field
        // always holds the one task that cancelCallService() has to stop.
        cancelCallService();
        callService = new CallService();
        // execute() uses the shared serial executor, and this never-ending loop holds it until the
        // task is cancelled.
        callService.execute();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        cancelCallService();
        super.onDestroy();
    }

    public void setUpdatePlayListListener(UpdatePlayListListener updatePlayListListener) {
        mUpdatePlayListListener = updatePlayListListener;
    }

    public class LocalBinder extends Binder {
        public UpdateProgramNamesService getService() {
            return UpdateProgramNamesService.this;
        }
    }

    private class CallService extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // the counter wraps back to 0 after 100, so this loop only ends when the task is cancelled
            while (counter < 101) {
                if (counter < 100) {
                    counter += 1;
                } else {
                    counter = 0;
                }
                //Thread.sleep method pauses the current thread for the defined number of milliseconds.
                try {
                    // The first fetch happens only after the first 60-second wait.
                    Thread.sleep(60000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.e("Test", "doInBackground: Background");
                //posting the request to the handler's thread
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        APIInterface api = APIClient.getRadioUpcomingPrograms().create(APIInterface.class);
                        Log.e("", "run: Updating name");
                        api.getUpcoming().enqueue(new Callback<List<RadioUpcomingModel>>() {
                            @Override
                            public void onResponse(Call<List<RadioUpcomingModel>> call, Response<List<RadioUpcomingModel>> response) {
                                // Only a 200 response with a non-empty list is forwarded; a null
                                // listener means nobody is updated.
                                if (response.code() == 200) {
                                    mRadioUpcomingModelList = response.body();
                                    if (mRadioUpcomingModelList != null && mRadioUpcomingModelList.size() > 0) {
                                        if (mUpdatePlayListListener != null)
                                            mUpdatePlayListListener.updatePlayList(mRadioUpcomingModelList);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<List<RadioUpcomingModel>> call, Throwable t) {
                                call.cancel();
                            }
                        });
                    }
                });
                // Stop the loop once the AsyncTask has been cancelled
                if (isCancelled()) {
                    break;
                }
            }
            return null;
        }
    }

    //Cancel the AsyncTask and Stop the thread
    public void cancelCallService() {
        // cancel(true) interrupts the sleep. One more fetch is still posted before the
        // isCancelled() check ends the loop.
        if (callService != null && callService.getStatus() != AsyncTask.Status.FINISHED)
            callService.cancel(true);
    }

}
