/*
 * Adapts two Kotlin function objects into a Retrofit Callback, so lambdas can receive the server's
 * reply to a purchase upload. Each Retrofit outcome is forwarded unchanged to the matching
 * function: failure to onFailure, success to onSuccess.
 */
package com.melrero.dr.wallet.util;

import com.melrero.dr.wallet.api.DrWalletApi;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class PurchaseCallback implements Callback<DrWalletApi.SimpleResponse> {
    public final Function2<DrWalletApi.SimpleResponse, Response, Unit> onSuccess;
    public final Function1<RetrofitError, Unit> onFailure;

    public PurchaseCallback(Function2<? super DrWalletApi.SimpleResponse, ? super Response, Unit> onSuccess, Function1<? super RetrofitError, Unit> onFailure) {
        // The casts drop the wildcard bounds so the fields can be invoked with exact argument
        // types; generics are erased, so they check nothing at run time.
        this.onSuccess = (Function2<DrWalletApi.SimpleResponse, Response, Unit>) onSuccess;
        this.onFailure = (Function1<RetrofitError, Unit>) onFailure;
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        this.onFailure.invoke(retrofitError);
    }

    @Override
    public void success(DrWalletApi.SimpleResponse simpleResponse, Response response) {
        this.onSuccess.invoke(simpleResponse, response);
    }
}
