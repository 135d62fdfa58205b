/*
 * Each check answers one condition for biometric login on its own, and callers combine them as
 * they need.
 */
package app.dashboard;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.biometric.BiometricManager;
import androidx.core.content.ContextCompat;

/** The conditions for biometric login: SDK level, a sensor, an enrolled finger, the permission. */
public class BiometricUtils {

    public static boolean isSdkVersionSupported() {
        // True on API level 23 or higher.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasHardware(Context context) {
        // Any answer but NO_HARDWARE counts, so a device with a sensor but no enrolled finger
        // still passes here.
        return BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
    }

    public static boolean hasEnrolled(Context context) {
        // Only SUCCESS counts, which also needs a usable sensor, so a true result here implies
        // hasHardware.
        return BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                == BiometricManager.BIOMETRIC_SUCCESS;
    }

    public static boolean hasPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.USE_BIOMETRIC) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isBiometricAllowed() {
        // Checks only the SDK level; the sensor, enrolment and permission checks are separate
        // calls.
        return isSdkVersionSupported();
    }
}
