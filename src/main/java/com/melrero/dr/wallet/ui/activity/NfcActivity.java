/*
 * Hosts NfcFragment and hands it the launching intent's extras as arguments. IC-card reading is
 * switched on or off by enabling or disabling this activity's own component through
 * PackageManager. checkNfcAvailable reads the nfcEnabled preference and can first push it onto the
 * component. setNfcEnabled changes only the component.
 */
package com.melrero.dr.wallet.ui.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import com.melrero.dr.wallet.ui.fragment.NfcFragment;
import com.melrero.dr.wallet.util.PrefStore;

/**
 * Hosts NfcFragment. The system opens it when a FeliCa card is held to the device (NFC tech
 * filter), only while IC-card reading is on in the settings: this component is enabled then.
 */
public class NfcActivity extends FragmentHostActivity {

    @Override
    public Fragment getFragment() {
        Fragment fragment = new NfcFragment();
        // The first card's extras arrive here; a card held later comes through onNewIntent
        // instead.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    // A card held while the screen is open comes here; the fragment reads the tag from getIntent() on resume.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent() would keep returning the first intent, and the fragment
        // would read the old tag again.
        setIntent(intent);
    }

    /**
     * Throws when IC-card reading is off in the settings. With apply, the setting (which a sync
     * may have changed) is first applied to this screen's component.
     */
    public static void checkNfcAvailable(Activity activity, boolean apply) {
        // The component is brought in line before the check, so it is updated even when the check
        // then throws.
        if (apply) applyNfcSetting(activity, PrefStore.nfcEnabled.get());
        if (!PrefStore.nfcEnabled.get()) throw new RuntimeException("IC-card reading is off");
    }

    /** Enables or disables this screen's component, and with it the NFC tech filter. */
    public static void applyNfcSetting(Activity activity, boolean enabled) {
        // DONT_KILL_APP lets the component state change without stopping the running app process.
        activity.getPackageManager().setComponentEnabledSetting(new ComponentName(activity, NfcActivity.class),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /** The settings switch: the new value takes effect at once. */
    public static void setNfcEnabled(Activity activity, boolean enabled) {
        // The stored nfcEnabled preference is not written here.
        applyNfcSetting(activity, enabled);
    }
}
