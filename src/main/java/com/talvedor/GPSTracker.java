/*
 * Reads a one-time location when built and reports whether any location provider is on. The
 * constructor checks GPS, then network. Either one being enabled sets canGetLocation. The first
 * enabled provider that has a last known fix supplies the location, which is read only when
 * fine-location permission is granted. Nothing updates the location later, so a newer fix needs a
 * new instance.
 */
package com.talvedor;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

/**
 * The last known location from the GPS or network provider, with a dialog that sends the user to
 * the location settings when neither is on. Latitude and longitude are 0.0 without a fix.
 */
public class GPSTracker {

    private final Context context;
    public boolean canGetLocation;
    private Location location;

    public GPSTracker(Context context) {
        this.context = context;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager.isProviderEnabled(provider)) {
                canGetLocation = true;
                // A null last-known fix from GPS leaves location null, so the network provider
                // still gets its turn.
                if (location == null && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    location = manager.getLastKnownLocation(provider);
                }
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        // No fix, whether from missing permission or no cached location, reads as 0.0.
        return location == null ? 0.0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0.0 : location.getLongitude();
    }

    /**
     * The context must be one that can show a dialog, such as an Activity; Settings opens the
     * system's location source page.
     */
    public void showSettingsAlert() {
        new AlertDialog.Builder(context, R.style.CustomAlertDialog)
                .setTitle("GPS settings")
                .setMessage("Location is not enabled. Do you want to go to settings menu?")
                .setPositiveButton("Settings", (dialog, which) ->
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton("Cancel", null)
                .show();
    }
}
