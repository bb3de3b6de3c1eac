/*
 * Wraps LocationManager for one-off last-known reads and continuous updates. Each call checks the
 * fine-location permission first. Exceptions are caught, so a failure leaves the result null or
 * the request not made. The listener passed to startUpdates is stored so that stopUpdates can
 * unregister it later.
 */
package com.melrero.dr.wallet.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

final public class LocationHelper {
    public Context context;
    public LocationManager locationManager;
    /**
     * Set by startUpdates and used by stopUpdates.
     */
    public LocationListener locationListener;

    public LocationHelper(Context context){
        this.context = context;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Returns null when fine-location permission is missing, when the provider has no fix, or when
     * the lookup throws.
     */
    public Location getLastKnownLocation(String provider) {
        Location location = null;
        try {
            if (PermissionHelper.hasFineLocationPermission(this.context))
                location = this.locationManager.getLastKnownLocation(provider);
        } catch (Exception E) {
            new StringBuilder().append("cannot get last known location by best provider. ").append(E.toString());
        }
        return location;
    }

    /**
     * Does nothing unless permission is granted and a listener was stored by startUpdates.
     */
    public void stopUpdates() {
        try {
            if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (this.locationListener != null)
                    this.locationManager.removeUpdates(this.locationListener);
            }
        } catch (Exception e) {
            new StringBuilder().append("cannot remove updates. ").append(e.toString());
        }
    }

    /**
     *
     * @param provider e.g. LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER
     * @param listener callback, when location was updated
     */
    public void startUpdates(final String provider, final LocationListener listener) {
        // Requests updates with a minimum time of 0 ms and a minimum distance of 0 m, so the
        // listener receives every update the provider sends.
        try {
            // Stored even when permission is denied, so a later stopUpdates has a listener to
            // remove.
            this.locationListener = listener;
            if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // 位置情報の更新を開始
                this.locationManager.requestLocationUpdates(provider, 0L, 0.0F, listener);
            }
        } catch (Exception e) {
            new StringBuilder().append("cannot update location by ").append(provider).append(". ").append(e.toString());
        }
    }
}
