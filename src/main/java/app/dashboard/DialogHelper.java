/*
 * Shows one-button alert dialogs and launches the system share chooser. Every dialog method ends
 * in showAlert, and save also writes the text to SessionStore before showing it.
 */
package app.dashboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.talvedor.R;

/**
 * Titled message dialogs and the share chooser. The screens call the same dialog under several
 * names.
 */
public class DialogHelper {

    public static void showAlert(Context context, String title, String message) {
        // The OK button has no listener, so tapping it only dismisses the dialog. show() runs at
        // once, so the context must be able to host a window.
        new AlertDialog.Builder(context, R.style.CustomAlertDialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public static void showDialog(Context context, String title, String message) {
        showAlert(context, title, message);
    }

    public static void showMessage(Context context, String title, String message) {
        showAlert(context, title, message);
    }

    public static void show(Context context, String title, String message) {
        showAlert(context, title, message);
    }

    public static void showDetails(Context context, String title, String details) {
        showAlert(context, title, details);
    }

    /** Keeps the data in the session under key and shows it. */
    public static void save(Context context, String key, String data) {
        new SessionStore(context).putValue(key, data);
        // The session key doubles as the dialog title.
        showAlert(context, key, data);
    }

    public static void share(Context context, String chooserTitle, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser lets the user pick the receiving app each time instead of a remembered
        // default; only plain text is sent.
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    public static void shareText(Context context, String chooserTitle, String text) {
        share(context, chooserTitle, text);
    }
}
