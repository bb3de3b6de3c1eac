/*
 * Drives Google Play Billing purchases for a monthly premium subscription and two receipt packs,
 * and reports each purchase to the app's server through DrWalletApi. A purchase starts with a
 * SKU-details query, launches the billing flow on the first result, and returns through
 * onPurchasesUpdated, which logs analytics and routes it by product. The subscription is
 * acknowledged and then synced; receipt packs are notified, consumed, then submitted. A failed
 * step stores a PendingPurchase in PrefStore with flags marking how far it got, and
 * restorePendingPurchases resumes each entry there once billing setup succeeds. All billing and
 * network results arrive in asynchronous callbacks.
 */
package com.melrero.dr.wallet.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.model.ReceiptStatus;
import com.melrero.dr.wallet.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import retrofit.RetrofitError;
import retrofit.client.Response;

public final class PurchaseManager {

    public final Activity activity;
    /**
     * Built by createBillingClient on the first getBillingClient call; the constructor forces that
     * call, so the client exists from construction onward.
     */
    public final Lazy billingClient$delegate;
    /**
     * Receives every purchase result from the billing client; it must be assigned before the
     * client is built, because createBillingClient reads it.
     */
    public final PurchasesUpdatedListener purchasesListener;
    /**
     * Passed only to the premium analytics event in onPurchasesUpdated.
     */
    public final Bundle screenFrom;
    public final BillingStateListener billingStateListener;
    public static final Companion Companion = new Companion();

    /**
     * Product catalog of store ID, title, description text and price; the android.test.* entries
     * use Play's static test IDs and are left out of the purchasable list.
     */
    public enum ProductSku {
        SKU_RECEIPT_10("dw10", "\u30ec\u30b7\u30fc\u30c810\u679a\u30d1\u30c3\u30af", "\u30ec\u30b7\u30fc\u30c8\u3092\u64ae\u5f71\u3067\u304d\u308b\u679a\u6570\u309210\u679a\u8ffd\u52a0\u3057\u307e\u3059\uff01\n\u203b\u5404\u6708\u306e\u64ae\u5f71\u679a\u6570\u304c100\u679a\u3092\u8d85\u3048\u308b\u3068\u8ffd\u52a0\u5206\u304c\u6d88\u8cbb\u3055\u308c\u3066\u3044\u304d\u307e\u3059\u3002\u6d88\u8cbb\u3055\u308c\u305a\u6b8b\u3063\u305f\u3082\u306e\u306f\u7fcc\u6708\u306b\u7e70\u308a\u8d8a\u3055\u308c\u307e\u3059\u3002", 200),
        SKU_RECEIPT_50("dw50", "\u30ec\u30b7\u30fc\u30c850\u679a\u30d1\u30c3\u30af", "\u30ec\u30b7\u30fc\u30c8\u3092\u64ae\u5f71\u3067\u304d\u308b\u679a\u6570\u309250\u679a\u8ffd\u52a0\u3057\u307e\u3059\uff01\n\u203b\u5404\u6708\u306e\u64ae\u5f71\u679a\u6570\u304c100\u679a\u3092\u8d85\u3048\u308b\u3068\u8ffd\u52a0\u5206\u304c\u6d88\u8cbb\u3055\u308c\u3066\u3044\u304d\u307e\u3059\u3002\u6d88\u8cbb\u3055\u308c\u305a\u6b8b\u3063\u305f\u3082\u306e\u306f\u7fcc\u6708\u306b\u7e70\u308a\u8d8a\u3055\u308c\u307e\u3059\u3002", 1000),
        SKU_PREMIUM("premium", "\u6708\u984d\u30d7\u30ec\u30df\u30a2\u30e0", "Dr.Wallet\u30d7\u30ec\u30df\u30a2\u30e0\u30d7\u30e9\u30f3\u3067\u3059\uff01\n\u521d\u670830\u65e5\u9593\u7121\u6599\u3068\u306a\u3063\u3066\u304a\u308a\u307e\u3059\uff01\n\u203b \u5546\u54c1\u540d\u30fb\u5358\u4fa1\u306e\u30c7\u30fc\u30bf\u5316\u3001\u5e83\u544a\u306e\u975e\u8868\u793a\u3001CSV\u30a8\u30af\u30b9\u30dd\u30fc\u30c8\u6a5f\u80fd\u304c\u9069\u7528\u3055\u308c\u307e\u3059\n\u203b \u6708\u984d\u30d7\u30ec\u30df\u30a2\u30e0\u3092\u3054\u5951\u7d04\u9802\u304b\u306a\u304f\u3066\u3082\u3001\u4e0a\u8a18\u4ee5\u5916\u306e\u30b5\u30fc\u30d3\u30b9\u306f\u3054\u5229\u7528\u306b\u306a\u308c\u307e\u3059\n\u203b 30\u65e5\u9593\u306e\u7121\u6599\u671f\u9593\u7d42\u4e86\u5f8c\u3001\u81ea\u52d5\u7684\u306b\u6bce\u6708\u306e\u304a\u652f\u6255\u3044\u6708\u984d600\u5186\u304c\u767a\u751f\u3044\u305f\u3057\u307e\u3059\n\u203b \u6599\u91d1\u306f\u6bce\u6708\u81ea\u52d5\u7684\u306b\u5f15\u304d\u843d\u3068\u3055\u308c\u307e\u3059\n\u203b \u65e2\u306b\u30d7\u30ec\u30df\u30a2\u30e0\u30d7\u30e9\u30f3\u3092\u5229\u7528\u3057\u305f\u3053\u3068\u304c\u3042\u308bGoogle\u30a2\u30ab\u30a6\u30f3\u30c8\u3092\u3054\u5229\u7528\u306e\u65b9\u306f\u521d\u6708\u7121\u6599\u306f\u9069\u5fdc\u3055\u308c\u307e\u305b\u3093\n\u203b \u89e3\u7d04\u65b9\u6cd5\uff1aGoogle Play\u306e\u300c\u5b9a\u671f\u8cfc\u5165\u300d\u304b\u3089\u89e3\u7d04\u3067\u304d\u307e\u3059\n", 600),
        TEST_PURCHASE("android.test.purchased", "android.test.purchased", "android.test.purchased", 2014),
        TEST_CANCEL("android.test.canceled", "android.test.canceled", "android.test.canceled", 345),
        TEST_REFUSED("android.test.refunded", "android.test.refunded", "android.test.refunded", 234),
        TEST_UNAVAILABLE("android.test.unavailable", "android.test.unavailable", "android.test.unavailable", 123);

        public static final Companion Companion = new Companion();
        private final String description;
        private final Integer price;
        private final String sku;
        private final String title;

        public static final class Companion {
            public Companion() {
            }

            /**
             * Returns premium, then the 10-pack, then the 50-pack; no test entry is included.
             */
            public final List<ProductSku> getAvailableSkus() {
                return CollectionsKt.listOf(new ProductSku[]{ProductSku.SKU_PREMIUM, ProductSku.SKU_RECEIPT_10, ProductSku.SKU_RECEIPT_50});
            }
        }

        ProductSku(String sku, String title, String description, Integer price) {
            this.sku = sku;
            this.title = title;
            this.description = description;
            this.price = price;
        }

        public final String getDescription() {
            return this.description;
        }

        public final Integer getPrice() {
            return this.price;
        }

        public final String getSku() {
            return this.sku;
        }

        public final String getTitle() {
            return this.title;
        }
    }

    /**
     * Stored record of an unfinished purchase: its original JSON and signature, plus two flags
     * that tell restorePendingPurchases which step to resume from.
     */
    public static final class PendingPurchase {
        private final String json;
        /**
         * For receipt packs, true means consumption already succeeded; for the subscription, true
         * means acknowledgement succeeded and only the server sync remains.
         */
        private final boolean requireBillingClientConsume;
        /**
         * True means the first server report already succeeded, so a retry skips notifyServer;
         * only read for receipt-pack entries.
         */
        private final boolean requireDwNotify;
        private final String signature;

        public PendingPurchase(String json, String signature, boolean requireDwNotify, boolean requireBillingClientConsume) {
            this.json = json;
            this.signature = signature;
            this.requireDwNotify = requireDwNotify;
            this.requireBillingClientConsume = requireBillingClientConsume;
        }

        public final String getJson$app_productionRelease() {
            return this.json;
        }

        public final boolean getRequireBillingClientConsume$app_productionRelease() {
            return this.requireBillingClientConsume;
        }

        public final boolean getRequireDwNotify$app_productionRelease() {
            return this.requireDwNotify;
        }

        public final String getSignature$app_productionRelease() {
            return this.signature;
        }
    }

    public static final class Companion {

        public Companion() {
        }

        public final List<ProductSku> getPurchasableSkus() {
            return ProductSku.Companion.getAvailableSkus();
        }

        /**
         * Picks the store by a case-sensitive search for "premium" anywhere in the JSON, the same
         * test routePurchase uses; for example, a JSON whose product is "dw10" goes to
         * incompletePurchaseV2. Each call appends one entry and nothing filters duplicates.
         */
        public final void enqueuePurchase(String purchaseData, String signData, boolean requireNotify, boolean requireConsume) {
            if (StringsKt.contains(purchaseData, ProductSku.SKU_PREMIUM.getSku(), false)) {
                PrefStore.incompletePremiumPurchase.add(new PendingPurchase(purchaseData, signData, requireNotify, requireConsume));
            } else {
                PrefStore.incompletePurchaseV2.add(new PendingPurchase(purchaseData, signData, requireNotify, requireConsume));
            }
        }

        /**
         * Resets the premium-suggestion launch counter to -1, shows a toast chosen by the current
         * isMonthlyPremium value, then restarts MainActivity with the given intent flags.
         */
        public final void returnToMainScreen(Activity activity) {
            PrefStore.launchCountForPremiumSuggest.put(-1);
            Intent intent = new Intent(activity, (Class<?>) MainActivity.class);
            intent.addFlags(268468224);
            ToastHelper.showToast(PrefStore.isMonthlyPremium.get().booleanValue() ? "\u30d7\u30ec\u30df\u30a2\u30e0\u4f1a\u54e1\u306b\u306a\u308a\u307e\u3057\u305f" : "\u4e00\u822c\u4f1a\u54e1\u306b\u623b\u308a\u307e\u3057\u305f");
            activity.startActivity(intent);
        }
    }

    /**
     * Starts the billing connection immediately, so every new PurchaseManager triggers a replay of
     * pending purchases once setup succeeds.
     */
    public PurchaseManager(Activity activity, Bundle bundle) {
        this.activity = activity;
        this.screenFrom = bundle;
        this.billingClient$delegate = LazyKt.lazy(() -> createBillingClient(this));
        this.purchasesListener = (billingResult, list) -> onPurchasesUpdated(this, billingResult, list);
        this.billingStateListener = new BillingStateListener(this);
        // Forces the lazy client; purchasesListener and billingStateListener must already be
        // assigned above, or the client and connection would get null listeners.
        getBillingClient().startConnection(this.billingStateListener);
    }

    public static final BillingClient createBillingClient(PurchaseManager purchaseManager) {
        return BillingClient.newBuilder(purchaseManager.activity).enablePendingPurchases().setListener(purchaseManager.purchasesListener).build();
    }

    public final AcknowledgePurchaseParams buildAcknowledgeParams(String purchaseToken) {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
        return acknowledgePurchaseParams;
    }

    public final BillingFlowParams buildFlowParams(SkuDetails skuDetails) {
        BillingFlowParams purchaseFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        return purchaseFlowParams;
    }

    public final ConsumeParams buildConsumeParams(String purchaseToken) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        return consumeParams;
    }

    public final SkuDetailsParams buildSkuQueryParams(String skuType, List<String> idList) {
        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder().setType(skuType).setSkusList(idList).build();
        return skuDetailsParams;
    }

    /**
     * An already acknowledged purchase calls onSuccess synchronously with no billing call;
     * otherwise the library's asynchronous result reaches onAcknowledgeResponse.
     */
    public final void acknowledgeIfNeeded(Purchase purchase, Function0<Unit> onSuccess, Function0<Unit> onFailure) {
        if (purchase.isAcknowledged()) {
            onSuccess.invoke();
            return;
        }
        BillingClient billingClient = getBillingClient();
        String purchaseToken = purchase.getPurchaseToken();
        billingClient.acknowledgePurchase(buildAcknowledgeParams(purchaseToken), billingResult -> onAcknowledgeResponse(onSuccess, onFailure, billingResult));
    }

    /**
     * Only code 0 counts as success; every other code goes to onFailure, and any retry relies on
     * that callback enqueueing the purchase.
     */
    public static final void onAcknowledgeResponse(Function0 onSuccess, Function0 onFailure, BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            onSuccess.invoke();
        } else {
            onFailure.invoke();
        }
    }

    /**
     * Subscription path: acknowledgement, then syncPurchase. A failed acknowledgement stores the
     * entry with both flags false, so a restore starts over here.
     */
    public final void acknowledgePurchase(Purchase purchase) {
        acknowledgeIfNeeded(purchase, () -> onAcknowledgeSuccess(this, purchase), () -> onAcknowledgeFailure(purchase));
    }

    public static final Unit onAcknowledgeSuccess(PurchaseManager purchaseManager, Purchase purchase) {
        purchaseManager.syncPurchase(purchase);
        return Unit.INSTANCE;
    }

    public static final Unit onAcknowledgeFailure(Purchase purchase) {
        Companion.enqueuePurchase(purchase.getOriginalJson(), purchase.getSignature(), false, false);
        return Unit.INSTANCE;
    }

    /**
     * Consumes by purchase token; onConsumeResponse decides by response code alone and ignores the
     * token the library returns.
     */
    public final void consumePurchase(Purchase purchase, Function0<Unit> onSuccess, Function0<Unit> onFailure) {
        BillingClient billingClient = getBillingClient();
        String purchaseToken = purchase.getPurchaseToken();
        billingClient.consumeAsync(buildConsumeParams(purchaseToken), (billingResult, token) -> onConsumeResponse(onSuccess, onFailure, billingResult, token));
    }

    public static final void onConsumeResponse(Function0 onSuccess, Function0 onFailure, BillingResult billingResult, String purchaseToken) {
        if (billingResult.getResponseCode() == 0) {
            onSuccess.invoke();
        } else {
            onFailure.invoke();
        }
    }

    /**
     * Second receipt-pack step, reached only after notifyServer succeeded. Success moves on to
     * submitPurchase; failure stores the entry as notified but not consumed, so a restore resumes
     * with consumption instead of reporting again.
     */
    public final void consumeAfterNotify(Purchase purchase) {
        consumePurchase(purchase, () -> onConsumeAfterNotifySuccess(this, purchase), () -> onConsumeAfterNotifyFailure(purchase));
    }

    public static final Unit onConsumeAfterNotifySuccess(PurchaseManager purchaseManager, Purchase purchase) {
        purchaseManager.submitPurchase(purchase.getOriginalJson(), purchase.getSignature());
        return Unit.INSTANCE;
    }

    public static final Unit onConsumeAfterNotifyFailure(Purchase purchase) {
        Companion.enqueuePurchase(purchase.getOriginalJson(), purchase.getSignature(), true, false);
        return Unit.INSTANCE;
    }

    public final BillingClient getBillingClient() {
        return (BillingClient) this.billingClient$delegate.getValue();
    }

    public static final List<ProductSku> getPurchasableSkus() {
        return Companion.getPurchasableSkus();
    }

    /**
     * First receipt-pack step: uploads JSON and signature with requireNotify false; success leads
     * to consumeAfterNotify.
     */
    public final void notifyServer(Purchase purchase) {
        String json = purchase.getOriginalJson();
        String signature = purchase.getSignature();
        putPurchaseData2(json, signature, false, (simpleResponse, response) -> onNotifySuccess(this, purchase, simpleResponse, response), error -> onNotifyFailure(purchase, this, error));
    }

    public static final Unit onNotifySuccess(PurchaseManager purchaseManager, Purchase purchase, DrWalletApi.SimpleResponse simpleResponse, Response response) {
        purchaseManager.consumeAfterNotify(purchase);
        return Unit.INSTANCE;
    }

    /**
     * Stores the purchase with both flags false so a restore restarts at notifyServer, reports the
     * error, and shows the dialog only while the activity is not finishing.
     */
    public static final Unit onNotifyFailure(Purchase purchase, PurchaseManager purchaseManager, RetrofitError retrofitError) {
        Companion.enqueuePurchase(purchase.getOriginalJson(), purchase.getSignature(), false, false);
        ErrorHandler.showError(retrofitError);
        if (!purchaseManager.activity.isFinishing()) {
            Dialogs.createBuilder(purchaseManager.activity).setMessage("\u8cfc\u5165\u60c5\u5831\u306e\u9001\u4fe1\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\u6b21\u56de\u8d77\u52d5\u6642\u306b\u81ea\u52d5\u7684\u306b\u518d\u9001\u4fe1\u3055\u308c\u307e\u3059\u304c\u3001\u30a2\u30a4\u30c6\u30e0\u306e\u53cd\u6620\u306f\u3057\u3070\u3089\u304f\u304a\u5f85\u3061\u304f\u3060\u3055\u3044\u3002").setPositiveButton("OK", null).show();
        }
        return Unit.INSTANCE;
    }

    /**
     * Code 1 returns early with its own toast, and any other non-zero code shows the failure
     * toast. On success only the first purchase and its first SKU are examined: one purchase with
     * skus ["dw50"] logs the 50-pack events, then routePurchase sends it to notifyServer. An
     * unknown SKU shows the failure toast, yet a non-null purchase is still routed below.
     */
    public static final void onPurchasesUpdated(PurchaseManager purchaseManager, BillingResult billingResult, List list) {
        if (billingResult.getResponseCode() == 1) {
            billingResult.getDebugMessage();
            ToastHelper.showToast("\u8cfc\u5165\u3092\u30ad\u30e3\u30f3\u30bb\u30eb\u3057\u307e\u3057\u305f");
            return;
        }
        if (billingResult.getResponseCode() != 0) {
            billingResult.getDebugMessage();
            ToastHelper.showToast("\u8cfc\u5165\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
            return;
        }
        // A null or empty list gives a null purchase and SKU, so nothing matches, the failure
        // toast appears and nothing is routed.
        Purchase purchase = list != null ? (Purchase) CollectionsKt.firstOrNull(list) : null;
        ArrayList<String> skus = purchase != null ? purchase.getSkus() : null;
        String sku = skus != null ? CollectionsKt.firstOrNull(skus) : null;
        if (Intrinsics.areEqual(sku, ProductSku.SKU_RECEIPT_10.getSku())) {
            AnalyticsLogger.logPurchaseAddReceipt10();
            Context applicationContext = purchaseManager.activity.getApplicationContext();
            AppsFlyerTracker.trackPurchaseAddReceipt10(applicationContext);
        } else if (Intrinsics.areEqual(sku, ProductSku.SKU_RECEIPT_50.getSku())) {
            AnalyticsLogger.logPurchaseAddReceipt50();
            Context applicationContext2 = purchaseManager.activity.getApplicationContext();
            AppsFlyerTracker.trackPurchaseAddReceipt50(applicationContext2);
        } else if (Intrinsics.areEqual(sku, ProductSku.SKU_PREMIUM.getSku())) {
            AnalyticsLogger.logPurchaseMonthlyPremium(purchaseManager.screenFrom);
            Context applicationContext3 = purchaseManager.activity.getApplicationContext();
            AppsFlyerTracker.trackPurchaseMonthlyPremium(applicationContext3);
        } else {
            billingResult.getDebugMessage();
            ToastHelper.showToast("\u8cfc\u5165\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
        }
        if (purchase != null) {
            purchaseManager.routePurchase(purchase);
        }
    }

    /**
     * Shared upload for every server step; notifyServer and syncPurchase pass requireNotify false,
     * submitPurchase passes true. The API call is asynchronous and its outcome reaches the lambdas
     * through PurchaseCallback.
     */
    public final void putPurchaseData2(String purchaseData, String signData, boolean requireNotify, Function2<? super DrWalletApi.SimpleResponse, ? super Response, Unit> onSuccess, Function1<? super RetrofitError, Unit> onFailure) {
        com.melrero.dr.wallet.api.model.PurchaseReceipt purchaseReceipt = new com.melrero.dr.wallet.api.model.PurchaseReceipt(purchaseData, signData, requireNotify);
        PurchaseCallback purchaseCallback = new PurchaseCallback(onSuccess, onFailure);
        DrWalletApi.getService().putPurchaseData(purchaseReceipt, purchaseCallback);
    }

    public final void querySkuDetails(String skuType, List<String> skuList, Function1<? super List<SkuDetails>, Unit> onSuccess) {
        SkuDetailsParams skuQueryParams = buildSkuQueryParams(skuType, skuList);
        BillingClient billingClient = getBillingClient();
        billingClient.querySkuDetailsAsync(skuQueryParams, (billingResult, list) -> onSkuDetailsResponse(onSuccess, billingResult, list));
    }

    /**
     * Success needs code 0 and a non-empty list, which lets onSkuDetailsLoaded take the first
     * element; any other result shows a toast and the flow stops.
     */
    public static final void onSkuDetailsResponse(Function1 onSuccess, BillingResult result, List list) {
        if (result.getResponseCode() == 0 && list != null && !list.isEmpty()) {
            onSuccess.invoke(list);
        } else {
            result.getDebugMessage();
            ToastHelper.showToast("\u8ab2\u91d1\u60c5\u5831\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
        }
    }

    public static final void returnToMainScreen(Activity activity) {
        Companion.returnToMainScreen(activity);
    }

    // Retries purchases whose server notification or billing consumption did not finish earlier.
    public final void restorePendingPurchases() throws org.json.JSONException {
        // The stored list is removed before replaying; failure handlers run later in asynchronous
        // callbacks, so entries that fail again are re-added to a fresh list rather than joining
        // the old one.
        List<PendingPurchase> list = PrefStore.incompletePurchaseV2.get();
        PrefStore.incompletePurchaseV2.remove();
        // Throws NullPointerException if the store returns null.
        Intrinsics.checkNotNull(list);
        // Stage dispatch: not yet notified goes to notifyServer; notified but not consumed goes to
        // consumeAfterNotify; both done retries only submitPurchase. new Purchase parses the JSON
        // and throws JSONException on malformed text, which reaches BillingStateListener.
        for (PendingPurchase pendingPurchase : list) {
            if (!pendingPurchase.getRequireDwNotify$app_productionRelease()) {
                notifyServer(new Purchase(pendingPurchase.getJson$app_productionRelease(), pendingPurchase.getSignature$app_productionRelease()));
            } else if (!pendingPurchase.getRequireBillingClientConsume$app_productionRelease()) {
                consumeAfterNotify(new Purchase(pendingPurchase.getJson$app_productionRelease(), pendingPurchase.getSignature$app_productionRelease()));
            } else {
                submitPurchase(pendingPurchase.getJson$app_productionRelease(), pendingPurchase.getSignature$app_productionRelease());
            }
        }
        // Subscription entries: flag false means acknowledgement failed, so acknowledgePurchase
        // runs again (calling no billing API if already acknowledged); flag true retries only the
        // server sync.
        List<PendingPurchase> list2 = PrefStore.incompletePremiumPurchase.get();
        PrefStore.incompletePremiumPurchase.remove();
        Intrinsics.checkNotNull(list2);
        for (PendingPurchase pendingPurchase2 : list2) {
            if (!pendingPurchase2.getRequireBillingClientConsume$app_productionRelease()) {
                acknowledgePurchase(new Purchase(pendingPurchase2.getJson$app_productionRelease(), pendingPurchase2.getSignature$app_productionRelease()));
            } else {
                syncPurchase(new Purchase(pendingPurchase2.getJson$app_productionRelease(), pendingPurchase2.getSignature$app_productionRelease()));
            }
        }
    }

    // Premium subscriptions are acknowledged; other items are reported to the server and then consumed.
    public final void routePurchase(Purchase purchase) {
        // Same case-sensitive substring test as enqueuePurchase, so a stored entry resumes along
        // the path it started on.
        String json = purchase.getOriginalJson();
        if (StringsKt.contains(json, ProductSku.SKU_PREMIUM.getSku(), false)) {
            acknowledgePurchase(purchase);
        } else {
            notifyServer(purchase);
        }
    }

    /**
     * The billing flow opens on the given activity, which may differ from this manager's own; the
     * result still arrives through purchasesListener.
     */
    public final void startPurchaseFlow(Activity activity, String skuType, List<String> skuList) {
        querySkuDetails(skuType, skuList, list -> onSkuDetailsLoaded(this, activity, list));
    }

    public static final Unit onSkuDetailsLoaded(PurchaseManager purchaseManager, Activity activity, List skuDetailsList) {
        skuDetailsList.toString();
        // Only the first SkuDetails is launched; each buy method queries a single SKU, so the list
        // holds that product.
        purchaseManager.getBillingClient().launchBillingFlow(activity, purchaseManager.buildFlowParams((SkuDetails) CollectionsKt.first(skuDetailsList)));
        return Unit.INSTANCE;
    }

    /**
     * Last receipt-pack step, after notification and consumption, sent with requireNotify true.
     * Success shows a completion toast and clears ReceiptStatus; failure stores both flags true so
     * a restore retries only this upload.
     */
    public final void submitPurchase(String json, String signature) {
        putPurchaseData2(json, signature, true, (simpleResponse, response) -> onSubmitSuccess(simpleResponse, response), error -> onSubmitFailure(json, signature, error));
    }

    public static final Unit onSubmitSuccess(DrWalletApi.SimpleResponse simpleResponse, Response response) {
        ToastHelper.showToast("\u8cfc\u5165\u304c\u5b8c\u4e86\u3057\u307e\u3057\u305f");
        ReceiptStatus.clear();
        return Unit.INSTANCE;
    }

    public static final Unit onSubmitFailure(String json, String signature, RetrofitError retrofitError) {
        Companion.enqueuePurchase(json, signature, true, true);
        return Unit.INSTANCE;
    }

    /**
     * Subscription server report after acknowledgement, sent with requireNotify false; failure
     * stores the entry as acknowledged so a restore skips acknowledgement.
     */
    public final void syncPurchase(Purchase purchase) {
        String json = purchase.getOriginalJson();
        String signature = purchase.getSignature();
        putPurchaseData2(json, signature, false, (simpleResponse, response) -> onSyncSuccess(this, simpleResponse, response), error -> onSyncFailure(purchase, this, error));
    }

    public static final Unit onSyncSuccess(PurchaseManager purchaseManager, DrWalletApi.SimpleResponse simpleResponse, Response response) {
        ReceiptStatus.clear();
        // Must be written before returnToMainScreen, which reads this flag to choose its toast.
        PrefStore.isMonthlyPremium.put(true);
        Companion.returnToMainScreen(purchaseManager.activity);
        return Unit.INSTANCE;
    }

    public static final Unit onSyncFailure(Purchase purchase, PurchaseManager purchaseManager, RetrofitError retrofitError) {
        Companion.enqueuePurchase(purchase.getOriginalJson(), purchase.getSignature(), false, true);
        ErrorHandler.showError(retrofitError);
        if (!purchaseManager.activity.isFinishing()) {
            Dialogs.createBuilder(purchaseManager.activity).setMessage("\u8cfc\u5165\u60c5\u5831\u306e\u9001\u4fe1\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\u6b21\u56de\u8d77\u52d5\u6642\u306b\u81ea\u52d5\u7684\u306b\u518d\u9001\u4fe1\u3055\u308c\u307e\u3059\u304c\u3001\u30a2\u30a4\u30c6\u30e0\u306e\u53cd\u6620\u306f\u3057\u3070\u3089\u304f\u304a\u5f85\u3061\u304f\u3060\u3055\u3044\u3002").setPositiveButton("OK", null).show();
        }
        return Unit.INSTANCE;
    }

    /**
     * "subs" and "inapp" are the billing library's SKU types for subscriptions and one-time
     * products; the premium SKU is queried as a subscription, the receipt packs as one-time
     * products.
     */
    public final void buyPremium(Activity activity) {
        startPurchaseFlow(activity, "subs", CollectionsKt.listOf(ProductSku.SKU_PREMIUM.getSku()));
    }

    public final void buyReceipt10(Activity activity) {
        startPurchaseFlow(activity, "inapp", CollectionsKt.listOf(ProductSku.SKU_RECEIPT_10.getSku()));
    }

    public final void buyReceipt50(Activity activity) {
        startPurchaseFlow(activity, "inapp", CollectionsKt.listOf(ProductSku.SKU_RECEIPT_50.getSku()));
    }
}
