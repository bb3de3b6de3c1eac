package com.melrero.dr.wallet.api;

import I7.L_2;

import K7.l_2;
import K7.o_2;
import K7.q_2;
import K7.r_2;
import K7.s_2;

import h5.f_2;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import r7.C_2;
import r7.y_2;
import r7.z_2;

public class ApiClient {


    public static ApiService getApi() {
        return api;
    }

    public static ApiService api;
    public static f_2 client;

    public interface ApiService {
        @l_2
        @o_2("/{path}")
        I7.d_2<DrWalletApi.SimpleResponse> fetchPath(@s_2("path") String path, @r_2 Map<String, C_2> query, @q_2 y_2.c_2 file);
    }

    public static void init() {
        // Three 30-second timeouts are set on the HTTP client.
        z_2 httpClient = new z_2.a_2()
                .b(30, TimeUnit.SECONDS)
                .G(30, TimeUnit.SECONDS)
                .H(30, TimeUnit.SECONDS).a();
        client = new f_2();
        // The base URL is the regional S3 endpoint. fetchPath adds the object path to it and
        // uploads a multipart form.
        api = new L_2.b_2()
                .b("https://s3-ap-northeast-1.amazonaws.com/")
                .a(J7.a_2.f(client))
                .f(httpClient)
                .d()
                .b(ApiService.class);
    }
}
