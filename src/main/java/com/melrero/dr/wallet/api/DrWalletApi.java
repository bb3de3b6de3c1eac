/*
 * Holds the app's Retrofit 1 REST clients: a shared Gson, the main DrWalletService, a ZineService
 * for article feeds, and a maintenance check cached for ten minutes. initServices() must run
 * first, because until then getService(), getZineService() and getGson() return null. It builds
 * one OkHttpClient and one Gson for both services. Every main-service request then passes through
 * an interceptor that adds the user agent, a JSON Accept header and, when a session token exists,
 * the auth header. Each endpoint can be overridden by a system property. The nested callback
 * classes cover fire-and-forget calls and calls shown behind a progress dialog.
 */
package com.melrero.dr.wallet.api;

import util.async.Supplier;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.melrero.dr.wallet.api.model.AccountAggregation;
import com.melrero.dr.wallet.api.model.AccountEntry;
import com.melrero.dr.wallet.api.model.AccountValue;
import com.melrero.dr.wallet.api.model.AdvertisingPermission;
import com.melrero.dr.wallet.api.model.Announcement;
import com.melrero.dr.wallet.api.model.ApiResponse;
import com.melrero.dr.wallet.api.model.AuthToken;
import com.melrero.dr.wallet.api.model.BalanceResponse;
import com.melrero.dr.wallet.api.model.Campaign;
import com.melrero.dr.wallet.api.model.CategoryEntry;
import com.melrero.dr.wallet.api.model.CategoryTransaction;
import com.melrero.dr.wallet.api.model.ConfirmTrialRequest;
import com.melrero.dr.wallet.api.model.DeviceInfo;
import com.melrero.dr.wallet.api.model.DeviceRegistration;
import com.melrero.dr.wallet.api.model.ErrorResponse;
import com.melrero.dr.wallet.api.model.ExecutionStatus;
import com.melrero.dr.wallet.api.model.FormInput;
import com.melrero.dr.wallet.api.model.LinkResponse;
import com.melrero.dr.wallet.api.model.LinkedAccount;
import com.melrero.dr.wallet.api.model.LoginRequest;
import com.melrero.dr.wallet.api.model.LoginRequestWrapper;
import com.melrero.dr.wallet.api.model.MessageBody;
import com.melrero.dr.wallet.api.model.PasswordChangeRequest;
import com.melrero.dr.wallet.api.model.PeriodicSchedule;
import com.melrero.dr.wallet.api.model.PointHistoryEntry;
import com.melrero.dr.wallet.api.model.PointItem;
import com.melrero.dr.wallet.api.model.PremiumResponse;
import com.melrero.dr.wallet.api.model.PurchaseReceipt;
import com.melrero.dr.wallet.api.model.ReceiptBatch;
import com.melrero.dr.wallet.api.model.ReceiptCampaign;
import com.melrero.dr.wallet.api.model.ReceiptHolder;
import com.melrero.dr.wallet.api.model.ReceiptListResponse;
import com.melrero.dr.wallet.api.model.ReceiptMistakes;
import com.melrero.dr.wallet.api.model.ReceiptStatus;
import com.melrero.dr.wallet.api.model.Request;
import com.melrero.dr.wallet.api.model.RssItem;
import com.melrero.dr.wallet.api.model.SavingsGoalRecord;
import com.melrero.dr.wallet.api.model.ShopNode;
import com.melrero.dr.wallet.api.model.SignUpRequest;
import com.melrero.dr.wallet.api.model.SnsReward;
import com.melrero.dr.wallet.api.model.SocialLoginRequest;
import com.melrero.dr.wallet.api.model.SyncBase;
import com.melrero.dr.wallet.api.model.SyncRequest;
import com.melrero.dr.wallet.api.model.SyncResponse;
import com.melrero.dr.wallet.api.model.Tag;
import com.melrero.dr.wallet.api.model.Transaction;
import com.melrero.dr.wallet.api.model.TrialRegistrationRequest;
import com.melrero.dr.wallet.api.model.UpdateStatus;
import com.melrero.dr.wallet.api.model.UserSession;
import com.melrero.dr.wallet.api.model.Yomi;
import com.melrero.dr.wallet.util.Dialogs;
import com.melrero.dr.wallet.util.ExpiringCache;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.melrero.dr.wallet.BuildConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import com.jakewharton.retrofit.Ok3Client;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public class DrWalletApi {
    /**
     * Set only by initServices(); stays null until it runs, and the zine service and maintenance
     * parser both read it.
     */
    public static Gson gson;
    /**
     * Assigned by initServices() and returned by getService(); null before initialisation.
     */
    public static DrWalletService service;
    public static ZineService zineService;
    /**
     * The supplier fetches the maintenance JSON with its own default OkHttpClient, not the
     * 600-second client built in initServices(), and any failure (network error, missing body or
     * unparsable JSON) yields null; the value is kept for TimeUnit.MINUTES.toMillis(10) = 600000
     * ms.
     */
    public static ExpiringCache<ErrorResponse> maintenanceCache = new ExpiringCache<>(new Supplier<ErrorResponse>() {
        @Override
        public ErrorResponse get() {
            OkHttpClient client = new OkHttpClient();
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url(System.getProperty("drwallet.maintenance.url", "http://maintenance.expense-app.example/maintenance/index.json"))
                    .get()
                    .build();
            try {
                okhttp3.Response response = client.newCall(request).execute();
                // getGson() is read here, so a fetch before initServices() hits a
                // NullPointerException inside the try and also returns null.
                return DrWalletApi.getGson().fromJson(response.body().string(), ErrorResponse.class);
            }
            catch (Exception e) {
                return null;
            }
        }
    }, TimeUnit.MINUTES.toMillis(10));

    /**
     * Under Retrofit 1, methods ending in a Callback run asynchronously and report through it,
     * while methods that return a value block the calling thread and throw RetrofitError on
     * failure.
     */
    public interface DrWalletService {
        @POST("/users/google/token.json")
        void confirmTrialWithGoogleToken(@Body SignUpRequest request,
                                         Callback<UserSession> cb);

        /**
         * Synchronous, with no body; the caller receives the AuthToken directly.
         */
        @POST("/users/trial/token.json")
        AuthToken trialLogin();

        @POST("/users/google/token")
        void createUserWithGoogleToken(@Body SocialLoginRequest request,
                                       Callback<UserSession> cb);

        @DELETE("/receipts/{id}")
        void deleteReceipt(@Path("id") Integer receiptId,
                           Callback<SimpleResponse> cb);

        @DELETE("/periodic_schedules/receipts/{id}")
        void deleteSchedule(@Path("id") int receiptId,
                            Callback<SimpleResponse> cb);

        @POST("/users/trial_confirm.json")
        void confirmTrial(@Body TrialRegistrationRequest request,
                          Callback<SimpleResponse> cb);

        /**
         * Shares its path with createUserWithFacebookToken below; the two differ only in the
         * request body type.
         */
        @POST("/users/facebook/token.json")
        void confirmTrialWithFacebookToken(@Body ConfirmTrialRequest request,
                                           Callback<UserSession> cb);

        /**
         * Uses the app's model Response class, not retrofit.client.Response, which is why the name
         * is fully qualified.
         */
        @GET("/users.json")
        void getUserStatus(Callback<com.melrero.dr.wallet.api.model.Response> cb);

        /**
         * Synchronous; the time goes as a caller-formatted query string, so Gson's date pattern
         * does not apply to it.
         */
        @GET("/users/check_if_updated")
        UpdateStatus checkIfUpdated(@Query("last_server_updated") String lastServerUpdated);

        @POST("/users/facebook/token.json")
        void createUserWithFacebookToken(@Body Request request,
                                         Callback<UserSession> cb);

        @GET("/users/tags/find")
        void findTag(@Query("category") String type,
                     Callback<Tag.SingleTagRequest> cb);

        @GET("/receipts/{id}/images")
        void getReceiptImage(@Path("id") Integer id,
                             Callback<LinkResponse> cb);

        @GET("/users/android/receipt_status")
        void getReceiptStatus(Callback<ReceiptStatus> cb);

        @GET("/points/balance")
        void getPointBalance(Callback<BalanceResponse> cb);

        @GET("/points")
        void getPoints(Callback<PointHistoryEntry.PointHistory> cb);

        @GET("/points/items")
        void getPointItems(Callback<PointItem.Response> cb);

        /**
         * Sends only the type and relies on the interceptor's header for authentication.
         */
        @POST("/points/consume")
        void consumePoint(@Query("type") String type,
                          Callback<SimpleResponse> cb);

        /**
         * An overload on the same path that also passes a token and a user id as query parameters;
         * Retrofit 1 drops any of them that are null.
         */
        @POST("/points/consume")
        void consumePoint(@Query("auth_token") String token,
                          @Query("type") String type,
                          @Query("e_money_user_id") String userId,
                          Callback<SimpleResponse> cb);

        @PUT("/users/android/purchases")
        void putPurchaseData(@Body PurchaseReceipt receiptData,
                             Callback<SimpleResponse> cb);

        @GET("/users/android/check_premium.json")
        void checkMonthlyPremium(Callback<PremiumResponse> cb);

        @POST("/nlp/translate")
        Yomi.YomiResponse getYomi(@Body Yomi.YomiRequest request);

        @GET("/mobile_order_shops.json")
        void getMobileOrderShops(Callback<ShopNode.Response> cb);

        @POST("/users/account_aggregation/{account_id}/enqueue")
        void enqueueAggregation(@Path("account_id") Integer accountId,
                                Callback<ExecutionStatus> cb);

        /**
         * Both path values are primitive ints, so neither can be null.
         */
        @GET("/users/account_aggregation/{account_id}/status/{status_code}.json")
        void getAggregationErrorInfo(@Path("account_id") int accountId,
                                     @Path("status_code") int statusCode,
                                     Callback<FormInput.FormResponse> cb);

        @GET("/account_aggregation/inputs/{account_id}.json")
        void getAggregationInputForm(@Path("account_id") int accountId,
                                     Callback<FormInput.FormLoginResponse> cb);

        /**
         * Synchronous; blocks until the server's SyncResponse arrives.
         */
        @POST("/sync")
        SyncResponse syncDrWallet(@Body SyncRequest request);

        @GET("/account_aggregation.json")
        void getAggregationAccounts(Callback<AccountEntry.AccountGroupsResponse> cb);

        /**
         * Called by AccountAggregationSync.sync(), which merges the returned linked accounts into
         * local data.
         */
        @GET("/users/account_aggregation.json")
        void getUsersAggregationStatus(Callback<LinkedAccount.LinkedAccountsResponse> cb);

        @POST("/users/account_aggregation.json")
        void registerAggregation(@Body AccountAggregation accountAggregation,
                                 Callback<SimpleResponse> cb);

        @DELETE("/users/account_aggregation/{account_id}.json")
        void unregisterAggregation(@Path("account_id") int accountId,
                                   Callback<SimpleResponse> cb);

        @GET("/pending_inputs")
        void getPendingInputs(Callback<SyncBase.PendingList> cb);

        @PUT("/pending_inputs/approve")
        void notifyPendingInputApproved(@Body SyncBase.IdList idList, Callback<SimpleResponse> cb);

        @GET("/receipt_linked_offers/{id}")
        void getRlo(@Path("id") Integer offerId,
                    Callback<ReceiptCampaign> cb);

        @POST("/receipt_linked_offers/{id}/register")
        void registerRlo(@Path("id") Integer offerId, @Body ReceiptCampaign.CampaignEnqueteAnswers rloResponse,
                         Callback<ReceiptCampaign> cb);

        @POST("/campaign_code/activates")
        void activateCampaignCode(@Query("campaign_code") String campaignCode,
                                  Callback<SimpleResponse> cb);

        @POST("/goals")
        void postGoal(@Body SavingsGoalRecord request,
                      Callback<SimpleResponse> cb);

        @POST("/balance_logs")
        void postBalanceLog(@Body AccountValue request,
                            Callback<SimpleResponse> cb);

        @GET("/receipts/export.json")
        void exportReceipt(@Query("email") String email,
                           @Query("type") String type,
                           @Query("encode") String encode,
                           @Query("started_at") String startedAt,
                           @Query("ended_at") String endedAt,
                           Callback<SimpleResponse> cb);

        @POST("/android_push/register")
        void registerGcm(@Body DeviceRegistration request,
                         Callback<SimpleResponse> cb);

        @POST("/preferences/account_transfers")
        void postAcountTransferPreference(@Body Transaction request,
                                          Callback<SimpleResponse> cb);

        @POST("/preferences/categories")
        void postCatgoryPreference(@Body CategoryTransaction request,
                                   Callback<SimpleResponse> cb);

        @GET("/categories/super_category_map")
        void getSuperCategoryMap(Callback<CategoryEntry.CategoryList> cb);

        /**
         * Synchronous, like notifyDirectUploaded below; both block the calling thread.
         */
        @POST("/receipts/direct_upload_url")
        ReceiptListResponse getDirectUploadUrl(@Body ReceiptBatch rootObj);

        /**
         * The path variable is named guid, but it is filled from the Integer parameter.
         */
        @PUT("/receipts/{guid}.json")
        SimpleResponse notifyDirectUploaded(@Path("guid") Integer rootObj, @Body ReceiptHolder wrapper);

        @GET("/periodic_schedules/receipts")
        void getSchedules(Callback<PeriodicSchedule.ScheduleList> cb);

        @POST("/periodic_schedules/receipts")
        void postPeriodicSchedule(@Body PeriodicSchedule schedule,
                                  Callback<SimpleResponse> cb);

        /**
         * Three postLog overloads: this one sends a JSON body and the next sends a query string,
         * both to /client_logs, while the third posts device info to /users/logs.
         */
        @POST("/client_logs")
        void postLog(@Body MessageBody messageBody,
                     Callback<SimpleResponse> cb);

        @POST("/client_logs")
        void postLog(@Query("body") String messageBody,
                     Callback<SimpleResponse> cb);

        @POST("/users/logs")
        void postLog(@Body DeviceInfo deviceInfo,
                     Callback<SimpleResponse> cb);

        @POST("/users")
        void register(@Body LoginRequestWrapper loginWrapper,
                      Callback<SimpleResponse> cb);

        /**
         * postTag and postTags share a path and differ only in sending one tag or a list wrapper.
         */
        @POST("/users/tags")
        void postTag(@Body Tag tag,
                     Callback<SimpleResponse> cb);

        @POST("/users/tags")
        void postTags(@Body Tag.TagListRequest tags,
                      Callback<SimpleResponse> cb);

        @POST("/users/token")
        void login(@Body LoginRequest request,
                   Callback<UserSession> cb);

        @POST("/receipts/{id}/retransmission")
        void resendImage(@Path("id") Integer id,
                         Callback<SimpleResponse> cb);

        @POST("/users/delete")
        void unregister(@Body PasswordChangeRequest request,
                        Callback<SimpleResponse> cb);

        @POST("/mistake_receipt_reports")
        void postMistakenReceipt(@Body ReceiptMistakes.ReceiptMistakeReport request,
                                 Callback<SimpleResponse> cb);

        @POST("/users/shares")
        void notifyShare(@Body SnsReward request,
                         Callback<SnsReward.SnsRewardIncrease> cb);

        @PUT("/users/karte/{id}/notify_viewed")
        void notifyKarteViewed(@Path("id") Integer id,
                               Callback<SimpleResponse> cb);

        /**
         * Synchronous; returns the announcement list directly.
         */
        @GET("/users/karte")
        Announcement.AnnouncementList getKarte();

        @PUT("/users/karte/{id}/notify_clicked")
        void notifyKarteClicked(@Path("id") Integer id,
                                Callback<SimpleResponse> cb);

        @POST("/users/ad_id")
        void postAdId(@Body AdvertisingPermission request,
                      Callback<SimpleResponse> cb);

        @PUT("/users/notify_launched")
        void notifyLaunched(Callback<SimpleResponse> cb);

        /**
         * Synchronous; a null Boolean omits the include_outdated_offers parameter entirely.
         */
        @GET("/users/offers")
        Campaign.CampaignOffers getOffers(@Query("include_outdated_offers") Boolean includeOutdated);

        @PUT("/offers/{id}/notify_viewed")
        void notifyOfferViewed(@Path("id") Integer id,
                               Callback<SimpleResponse> cb);
    }

    /**
     * Reply type for endpoints that return only a status, inherited from ApiResponse, and a
     * message.
     */
    public static class SimpleResponse extends ApiResponse {
        public String message;

        @Override
        public String toString() {
            // %d expects status to be an integer type.
            return String.format("SimpleResponse(%d):%s", status, message);
        }
    }

    public static Gson getGson() {
        return gson;
    }

    public static DrWalletService getService() {
        return service;
    }

    /**
     * For example, an SP build on product foo running Android 13 gives
     * "DrWallet.sp/4.17.1(foo,Android 13)"; the version part is a fixed literal, not taken from
     * BuildConfig.
     */
    public static String getUserAgent() {
        return String.format("DrWallet%s/%s(%s,Android %s)",
                BuildConfig.IS_SP ? ".sp" : "",
                "4.17.1",
                Build.PRODUCT,
                Build.VERSION.RELEASE
        );
    }

    public static ZineService getZineService() {
        return zineService;
    }

    /**
     * Reads the current session on every call and returns null when there is no token; the
     * interceptor checks for that.
     */
    public static String getAuthToken() {
        return com.melrero.dr.wallet.db.model.UserSession.getCurrent().getAuthToken();
    }

    public static void initServices() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        long timeout = 600;
        // the client's three timeouts, all 600 seconds
        builder.connectTimeout(timeout, TimeUnit.SECONDS);
        builder.readTimeout(timeout, TimeUnit.SECONDS);
        builder.writeTimeout(timeout, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();
        // Gson applies this pattern to every Date in request and response bodies; it has no
        // milliseconds, so sub-second precision is dropped.
        gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssz")
                .create();
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("drwallet.api.url", "https://www.expense-app.example/api/v1"))
                .setConverter(new GsonConverter(gson))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("User-Agent", getUserAgent());
                        request.addHeader("Accept", "application/json");
                        // The header is added only for a non-null token, so calls made before
                        // login go without it; the token is read again for the value.
                        if (getAuthToken() != null) {
                            request.addHeader("DW-AUTH-TOKEN", getAuthToken());
                        }
                    }
                })
                .setClient(new Ok3Client(client))
                .build();
        // FULL logs headers and bodies; it is switched on only in debug builds.
        if (BuildConfig.DEBUG) {
            adapter.setLogLevel(RestAdapter.LogLevel.FULL);
        }
        service = adapter.create(DrWalletService.class);
        // Passes the same client so both services share its timeouts; gson must already be set
        // above because the zine converter uses it.
        initZineService(client);
    }

    /**
     * This adapter has no request interceptor, so zine requests carry neither the custom user
     * agent nor the auth header.
     */
    public static void initZineService(OkHttpClient client) {
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("drwallet.navi.url", "https://www.expense-app.example/navi"))
                .setConverter(new GsonConverter(gson))
                .setClient(new Ok3Client(client))
                .build();
        if (BuildConfig.DEBUG) {
            adapter.setLogLevel(RestAdapter.LogLevel.FULL);
        }
        zineService = adapter.create(ZineService.class);
    }

    /**
     * Delegates to maintenanceCache; whenever the cache calls its supplier, the synchronous HTTP
     * call runs on the calling thread, and a failed fetch gives null.
     */
    public static ErrorResponse getMaintenance() {
        return maintenanceCache.get();
    }

    /**
     * Both methods hit the same feed path: getArticles delivers to a callback, while
     * getArticlesSync blocks and returns the document; a null argument drops that query parameter.
     */
    public interface ZineService {
        @GET("/wp-content/themes/newsJson.php")
        void getArticles(@Query("imgxml") Integer imgxml,
                         @Query("recent") Integer recent,
                         @Query("posts_per_page") Integer n,
                         @Query("subcat") String category,
                         @Query("androidGuide") Integer ag,
                         Callback<RssItem.RssDocument> cb);

        @GET("/wp-content/themes/newsJson.php")
        RssItem.RssDocument getArticlesSync(@Query("imgxml") Integer imgxml,
                                            @Query("recent") Integer recent,
                                            @Query("posts_per_page") Integer n,
                                            @Query("subcat") String category,
                                            @Query("androidGuide") Integer ag);
    }

    public static class LoggingCallback implements Callback<SimpleResponse> {
        public String tag;

        public LoggingCallback(String tag) {
            this.tag = tag;
        }

        @Override
        public void success(SimpleResponse simpleResponse, Response response) {
            new StringBuilder().append(simpleResponse).append("");
        }

        @Override
        public void failure(RetrofitError cause) {
            // -1 stands for "no HTTP response", as with a connection failure, where there is no
            // status code.
            int status = cause.getResponse() != null ? cause.getResponse().getStatus() : -1;
            new StringBuilder().append(tag).append(":failure");
            String.format("url:%s\nstatus:%d\nmessage:%s\n",
                    cause.getUrl(),
                    status,
                    cause.getMessage());
        }
    }

    /**
     * Shows a progress dialog as soon as it is built, so build it on the UI thread just before
     * starting the call. The first result that arrives while the dialog is still showing dismisses
     * it and forwards to onSuccess or onError, unless the user cancelled.
     */
    public abstract static class ProgressCallback<T> implements Callback<T> {
        public ProgressDialog dialog;
        /**
         * Set only by cancel(), which the dialog's cancel listener calls; the request keeps
         * running and only the forwarding to onSuccess or onError is suppressed.
         */
        public boolean cancelled = false;

        public abstract void onSuccess(T model, Response response);

        public abstract void onError(RetrofitError cause);

        public ProgressCallback(Context context, String message, Boolean cancellable) {
            // The dialog is shown before the listener and cancellable flags are set, all in the
            // constructor.
            dialog = Dialogs.createProgressDialog(context, message);
            dialog.show();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Triggered when the user cancels the dialog, such as by back press or by
                    // touching outside it when cancellable is true.
                    ProgressCallback.this.cancel();
                }
            });
            dialog.setCancelable(cancellable);
            dialog.setCanceledOnTouchOutside(cancellable);
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void success(T t, Response response) {
            // A dialog that is no longer showing means the call was already handled or cancelled,
            // so the result is dropped.
            if (!dialog.isShowing())
                return;
            // When the hosting Activity is finishing, it returns without dismissing the dialog or
            // calling onSuccess.
            if (dialog.getContext() instanceof Activity) {
                if (((Activity) dialog.getContext()).isFinishing()) {
                    return;
                }
            }
            dialog.dismiss();
            // A user cancel normally also dismisses the dialog, so the isShowing check above
            // usually returns first; this flag is the second guard.
            if (!cancelled) {
                onSuccess(t, response);
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            if (!dialog.isShowing())
                return;
            dialog.dismiss();
            if (!cancelled) {
                onError(retrofitError);
            }
        }
    }
}
