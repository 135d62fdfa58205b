/*
 * Reports whether READ_PHONE_STATE is granted, without ever asking for the permission.
 */
package app.dashboard;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/** Whether the phone-state permission that the SIM number needs is granted. */
public class PhoneUtils {

    public static boolean isReady(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }
}
