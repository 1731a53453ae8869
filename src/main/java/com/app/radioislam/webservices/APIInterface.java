/*
 * Retrofit endpoints relative to APIClient's base URL: the podcast RSS feed, the upcoming-program
 * JSON, and a streamed download from any full URL.
 */
package com.app.radioislam.webservices;

import com.app.radioislam.model.RadioUpcomingModel;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface APIInterface {
    @GET("podcast.xml")
    Call<RSS> getPodcast();

    @GET("upcoming")
    Call<List<RadioUpcomingModel>> getUpcoming();

    @Streaming
    @GET
    Call<ResponseBody> downloadfile(@Url String url);
}
