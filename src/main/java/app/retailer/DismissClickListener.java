/*
 * Closes the given OTP dialog when its cancel button is tapped, leaving any typed OTP unsent.
 */
package app.retailer;

import android.app.AlertDialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final EmailUpdateListener listener;
    final AlertDialog dialog;

    DismissClickListener(EmailUpdateListener listener, AlertDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) { dialog.dismiss(); }
}
