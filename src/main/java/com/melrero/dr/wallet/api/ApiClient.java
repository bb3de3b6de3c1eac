/*
 * Builds one Retrofit service for posting multipart forms to a path under a configurable base URL,
 * and keeps it in static fields. init must run before getApi, because getApi only returns the
 * field that init sets and is null until then. The same Gson instance is stored in client and used
 * to parse responses.
 */
package com.melrero.dr.wallet.api;

import com.google.gson.Gson;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;

public class ApiClient {


    public static ApiService getApi() {
        return api;
    }

    /**
     * Null until init runs; each init call replaces it with a new service built on a new HTTP
     * client.
     */
    public static ApiService api;
    public static Gson client;

    public interface ApiService {
        /**
         * The {path} placeholder is filled from the path argument, each PartMap entry becomes a
         * form field, and file is sent as one extra part; Gson parses the reply body into
         * SimpleResponse.
         */
        @Multipart
        @POST("/{path}")
        Call<DrWalletApi.SimpleResponse> fetchPath(@Path("path") String path, @PartMap Map<String, RequestBody> query, @Part MultipartBody.Part file);
    }

    public static void init() {
        // Connect, read and write each give up after 30 seconds, so a stalled upload fails instead
        // of hanging.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS).build();
        client = new Gson();
        // The base URL is the regional S3 endpoint. fetchPath adds the object path to it and
        // uploads a multipart form. The system property drwallet.s3.url can point it elsewhere.
        api = new Retrofit.Builder()
                .baseUrl(System.getProperty("drwallet.s3.url", "https://s3-ap-northeast-1.amazonaws.com/"))
                .addConverterFactory(GsonConverterFactory.create(client))
                .client(httpClient)
                .build()
                .create(ApiService.class);
    }
}
