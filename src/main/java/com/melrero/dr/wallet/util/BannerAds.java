/*
 * Places banner ads in a host frame and keeps them refreshed. setupBanner hides the frame when
 * AppUtil.isEnabled is false. Otherwise it loads a banner and starts a repeating timer. Each load
 * runs 100 ms later on the frame, checks the host and the frame, swaps in a new AdView and records
 * its wrapper in a static map keyed by the context's hash code. The refresh timer, and the pause,
 * resume and destroy calls, all work from that map, so removing an entry stops the timer at its
 * next tick.
 */
package com.melrero.dr.wallet.util;

import listener.DateSetListener;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.melrero.dr.wallet.ui.activity.LaunchActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.melrero.dr.wallet.BuildConfig;

public class BannerAds {

    /**
     * Wraps one ad view. createView must run before the other calls, because it is what builds the
     * view they act on.
     */
    public interface AdBannerView {

        void load();
        View createView(Context context, ViewGroup frame, AdPlacement placement);
        void onDestroy();
        void onPause();
        void onResume();
        /**
         * Type code compared by loadBanner: two banners that both report 1 count as the same kind,
         * and the one already shown is kept.
         */
        int getType();

    }

    /**
     * Keyed by Context.hashCode(). Each displayed banner is appended, and entries leave only
     * through destroyBanners.
     */
    public static HashMap<Integer, List<AdBannerView>> bannersByContext = new HashMap<>();

    /**
     * Milliseconds between refresh ticks: 5 s in debug builds and 30 s otherwise.
     */
    public static final int REFRESH_DELAY = BuildConfig.DEBUG ? 5000 : 30000;

    /**
     * Each placement pairs an ad unit id with a size. ANALYZE_FRAGMENT uses a medium rectangle and
     * every other placement uses a standard banner.
     */
    public enum AdPlacement {

        ANALYZE_FRAGMENT("YOUR_AD_UNIT_ID_ANALYZE_FRAGMENT", AdSize.MEDIUM_RECTANGLE),
        MAIN_FRAGMENT("YOUR_AD_UNIT_ID_MAIN_FRAGMENT", AdSize.BANNER),
        CALENDAR_FRAGMENT("YOUR_AD_UNIT_ID_CALENDAR_FRAGMENT", AdSize.BANNER),
        OVERVIEW_FRAGMENT("YOUR_AD_UNIT_ID_OVERVIEW_FRAGMENT", AdSize.BANNER),
        ACCOUNT_OVERVIEW_FRAGMENT("YOUR_AD_UNIT_ID_ACCOUNT_OVERVIEW_FRAGMENT", AdSize.BANNER),
        PREFERENCE_OVERVIEW_FRAGMENT("YOUR_AD_UNIT_ID_PREFERENCE_OVERVIEW_FRAGMENT", AdSize.BANNER),
        RECEIPT_STATUS_FRAGMENT("YOUR_AD_UNIT_ID_RECEIPT_STATUS_FRAGMENT", AdSize.BANNER),
        RECEIPT_PREVIEW_ACTIVITY("YOUR_AD_UNIT_ID_RECEIPT_PREVIEW_ACTIVITY", AdSize.BANNER);

        public final String id;
        public final AdSize adSize;

        AdPlacement(String id, AdSize adSize) {

            this.id = id;
            this.adSize = adSize;

        }

    }

    /**
     * Returns the raw map, so callers cast each value to List<AdBannerView>.
     */
    public static HashMap getBanners() {

        return bannersByContext;

    }

    static public AdBannerView createBanner(Context context, AdPlacement placement) {

        return createAdView(context, placement);
    }

    static public void showBanner(Context context, ViewGroup frame, AdPlacement adUnitId) {

        loadBanner(context, frame, adUnitId);

    }

    public static AdRequest createAdRequest() {

        return buildAdRequest();
    }

    public static boolean canShowAds(Context context) {

        return isHostAvailable(context);
    }

    public static boolean isHostFinishing(Context context) {

        return isHostDestroyed(context);
    }

    public static boolean isViewVisible(View view) {

        return isViewShown(view);

    }

    public static void startRefreshLoop(Context context,
                                        ViewGroup frame,
                                        AdPlacement placement) {

        scheduleRefresh(context, frame, placement);

    }

    /**
     * adView stays null until createView assigns it, so load, onPause, onResume and onDestroy
     * before that would throw NullPointerException.
     */
    public static AdBannerView createAdView(final Context context, AdPlacement placement) {

        return new AdBannerView(){

            public AdView adView;

            @Override
            public void load() {

                adView.loadAd(createAdRequest());

            }

            @Override
            public View createView(Context context, ViewGroup frame, AdPlacement placement) {

                adView = new AdView(context);
                adView.setAdUnitId(placement.id);
                adView.setAdSize(placement.adSize);
                return adView;

            }

            @Override
            public void onDestroy() {
                adView.destroy();
            }

            @Override
            public void onPause() {
                adView.pause();
            }

            @Override
            public void onResume() {
                adView.resume();
            }

            @Override
            public int getType() {
                return 1;
            }

        };

    }

    public static void loadBanner(final Context context,
                                  final ViewGroup frame,
                                  final AdPlacement placement) {

        new StringBuilder().append("displaying:").append(placement.name());
        // The banner is built inside the delayed callback, so the host and frame checks below see
        // their state at display time, not at call time.
        postLoad(context, frame, placement, new DateSetListener<AdBannerView>() {

            @Override
            public void set(AdBannerView adBannerView) {

                // Order matters: a finishing host stops first, then a host that is not a resumed
                // LaunchActivity, then a frame that is hidden or fully clipped.
                if (isHostFinishing(context)) return;
                if (!canShowAds(context)) return;
                if (!isViewVisible(frame)) return;

                // Only the first child is checked, since each display clears the frame and adds a
                // single view.
                View view = frame.getChildAt(0);

                if (null != view) {

                    AdBannerView curAdBannerView = (AdBannerView) view.getTag();

                    // a banner of the same type is already showing, keep it
                    if (null != curAdBannerView
                            && curAdBannerView.getType() == 1
                            && adBannerView.getType() == 1) return;

                }

                // Clears any previous child so the frame holds exactly one ad view.
                frame.removeAllViews();

                View adView = adBannerView.createView(context, frame, placement);

                frame.addView(adView);

                // The tag lets the next load find this wrapper through getChildAt(0).getTag().
                adView.setTag(adBannerView);

                adBannerView.load();

                new StringBuilder().append("didLoad:").append(placement.name()).append(":").append(adBannerView.getClass());

                // A new list is created on the first display for this context. Each refresh then
                // adds another wrapper, so the list keeps every banner shown since.
                int hashId = context.hashCode();

                if (!getBanners().containsKey(hashId)) getBanners().put(hashId, new ArrayList<AdBannerView>());

                ((List<AdBannerView>) getBanners().get(hashId)).add(adBannerView);

            }

        });

    }

    public static AdRequest buildAdRequest() {

        return new AdRequest.Builder().build();

    }

    /**
     * Posting on the frame runs the callback on the UI thread after 100 ms. If the frame is not
     * attached yet, the post may wait until it is.
     */
    public static void postLoad(final Context context,
                                ViewGroup frame,
                                final AdPlacement id,
                                final DateSetListener<AdBannerView> callback) {

        frame.postDelayed(new Runnable() {

            @Override
            public void run() {

                callback.set(createBanner(context, id));

            }

        }, 100);

    }

    /**
     * Only a resumed LaunchActivity counts; any other Context gives false, so no banner is shown
     * for it.
     */
    static public boolean isHostAvailable(Context context) {

        return context instanceof LaunchActivity
                && ((LaunchActivity) context).isResumed();

    }

    /**
     * For any Context that is not a LaunchActivity this gives false, so the finishing check lets
     * it pass.
     */
    public static boolean isHostDestroyed(Context context) {

        return context instanceof LaunchActivity
                && (((LaunchActivity) context).isFinishing()
                || ((LaunchActivity) context).isDestroyed());

    }

    /**
     * isShown also requires every ancestor to be visible. getGlobalVisibleRect returns false when
     * none of the view is on screen.
     */
    public static boolean isViewShown(View view) {

        if (!view.isShown()) return false;

        Rect rect = new Rect();

        boolean visible = view.getGlobalVisibleRect(rect);

        return visible;

    }

    /**
     * Destroys every recorded banner for this activity and drops its entry. The next refresh tick
     * then finds no list and stops the loop.
     */
    static public void destroyBanners(Activity activity) {

        int hashId = activity.hashCode();

        if (getBanners().containsKey(hashId)) {

            for (AdBannerView adBannerView : (List<AdBannerView>) getBanners().get(hashId))
                adBannerView.onDestroy();

            getBanners().remove(hashId);

        }

    }

    /**
     * Pauses every recorded banner for this activity and does nothing if none were shown.
     */
    static public void pauseBanners(Activity activity) {

        int hashId = activity.hashCode();

        if (getBanners().containsKey(hashId)) {

            for (AdBannerView adBannerView : (List<AdBannerView>) getBanners().get(hashId))
                adBannerView.onPause();

        }

    }

    /**
     * Resumes the same banners pauseBanners paused and does nothing if none were shown.
     */
    static public void resumeBanners(Activity activity) {

        int hashId = activity.hashCode();

        if (getBanners().containsKey(hashId)) {

            for (AdBannerView adBannerView : (List<AdBannerView>) getBanners().get(hashId))
                adBannerView.onResume();

        }

    }

    public static void scheduleRefresh(final Context context,
                                       final ViewGroup frame,
                                       final AdPlacement placement) {

        // The Handler binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the UI thread.
        Handler h = new Handler();

        h.postDelayed(new Runnable() {

            @Override
            public void run() {

                new StringBuilder().append("onRefresh:").append(placement.name());
                List<AdBannerView> list = (List<AdBannerView>) getBanners().get(context.hashCode());

                // No list means no banner was ever displayed for this context or it was destroyed.
                // For example, if the first load was skipped because the host was not resumed, the
                // loop ends at its first tick.
                if (null == list) return;
                if (isHostFinishing(context)) return;

                else {

                    if (canShowAds(context)) {

                        if (isViewVisible(frame)) {

                            new StringBuilder().append("refreshing:").append(placement.name());
                            showBanner(context, frame, placement);

                        }

                    }

                    // Reschedules whether or not this tick showed a banner, so a paused or hidden
                    // host keeps being polled every REFRESH_DELAY.
                    startRefreshLoop(context, frame, placement);

                }

            }

        }, REFRESH_DELAY);

    }

    /**
     * The frame shows an ad immediately (after the 100 ms post), and the refresh loop begins one
     * REFRESH_DELAY later.
     */
    static public void setupBanner(final Context context, ViewGroup frame, AdPlacement position) {

        if (!AppUtil.isEnabled) {

            frame.setVisibility(View.GONE);
            return;

        }
        else {

            frame.setVisibility(View.VISIBLE);
        }

        loadBanner(context, frame, position);
        scheduleRefresh(context, frame, position);

    }

}
