/*
 * Hosts a BillingFragment and tells it which screen opened it through the "screen_from" extra that
 * BillingLauncher sets. Each launcher helper passes the simple class name of one caller type as
 * that extra and starts this activity. The options menu depends on the monthly premium preference.
 * Its support and settings items go to ToolbarMenuActions before the default handling runs.
 */
package com.melrero.dr.wallet.ui.activity;


import app.dashboard.BillingPromptSection;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.ui.fragment.BillingFragment;
import com.melrero.dr.wallet.ui.fragment.PreferencesOverviewFragment;
import com.melrero.dr.wallet.util.AdBannerHolder;
import com.melrero.dr.wallet.util.PrefStore;

public final class BillingActivity extends FragmentHostActivity {
    /**
     * Use this launcher to start billing activity.
     */
    public static final BillingLauncher launcher = new BillingLauncher(null);

    @Override
    public Fragment getFragment() {
        Bundle bundle = new Bundle();
        // Only this one extra is forwarded. If it is absent, a null string is stored.
        bundle.putString("screen_from", getIntent().getStringExtra("screen_from"));

        Fragment fragment = new BillingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Needs the toolbar field from the superclass to be set by the time super.onCreate
        // returns.
        toolbar.setPopupTheme(R.style.ToolbarPopupTheme);
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        int menuRes;
        // The preference is read each time the menu is created, so premium users get
        // menu_billing_premium instead of menu_billing.
        if (PrefStore.isMonthlyPremium.get()) {
            menuRes = R.menu.menu_billing_premium;
        } else {
            menuRes = R.menu.menu_billing;
        }
        inflater.inflate(menuRes, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");

        int i = menuItem.getItemId();
        // Matched items run their action and still fall through to the superclass result.
        // Unmatched ids go only to super.
        if (i == R.id.menu_support){
            ToolbarMenuActions.b(this);
        } else if (i == R.id.menu_settings){
            ToolbarMenuActions.a(this);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like back, and super's result is still returned.
        onBackPressed();
        return super.onSupportNavigateUp();

    }

    public static final class BillingLauncher {
        public BillingLauncher(DefaultConstructorMarker marker) {
            this();
        }

        public BillingLauncher() {
        }

        /**
         * Starts billing activity, passing the name of the screen it was opened from.
         *
         * @param context
         * @param fragmentName
         */
        public final void start(Context context, String fragmentName) {
            // The context must be able to start an activity directly. From a non-activity context,
            // Android normally requires a new-task flag, and none is added here.
            Intent intent = new Intent(context, BillingActivity.class);
            intent.putExtra("screen_from", fragmentName);
            context.startActivity(intent);
        }

        public final void startBilling(Context forContext) {
            Intrinsics.checkNotNullParameter(forContext, "context");

            // For example, the fragment receives "AdBannerHolder" as screen_from.
            String className = AdBannerHolder.class.getSimpleName();
            Intrinsics.checkNotNullExpressionValue(className, "getSimpleName(...)");
            start(forContext, className);
        }

        public final void startPreferencesOverview(Context forContext) {
            Intrinsics.checkNotNullParameter(forContext, "context");

            // The fragment receives "PreferencesOverviewFragment" as screen_from.
            String className = PreferencesOverviewFragment.class.getSimpleName();
            Intrinsics.checkNotNullExpressionValue(className, "getSimpleName(...)");
            start(forContext, className);
        }

        public final void startInAppPurchase(Context forContext) {
            Intrinsics.checkNotNullParameter(forContext, "context");

            // The fragment receives "BillingPromptSection" as screen_from.
            String className = BillingPromptSection.class.getSimpleName();
            Intrinsics.checkNotNullExpressionValue(className, "getSimpleName(...)");
            start(forContext, className);
        }

        public final void startReceiptStatus(Context forContext) {
            Intrinsics.checkNotNullParameter(forContext, "context");

            // The fragment receives "ReceiptStatusActivity" as screen_from.
            String className = ReceiptStatusActivity.class.getSimpleName();
            Intrinsics.checkNotNullExpressionValue(className, "getSimpleName(...)");
            start(forContext, className);
        }
    }

}
