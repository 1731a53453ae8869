package com.app.radioislam.webservices;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class APIClient {
    /** The server's address; it points at the stubs/ server on this machine. */
    public static String BASE_URL = "http://127.0.0.1:8080/";

    /** Callbacks run on the main thread, as Retrofit does on a device. */
    private static final Executor MAIN = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    public static Retrofit getPodcast() {
        return builder().addConverterFactory(SimpleXmlConverterFactory.create()).build();
    }

    public static Retrofit getRadioUpcomingPrograms() {
        return builder().addConverterFactory(GsonConverterFactory.create()).build();
    }

    public static Retrofit downloader() {
        return builder().build();
    }

    private static Retrofit.Builder builder() {
        return new Retrofit.Builder().baseUrl(BASE_URL).callbackExecutor(MAIN);
    }
}
