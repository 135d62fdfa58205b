/*
 * Submits the entered OTP for verification when the verify button is tapped.
 */
package app.retailer;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import app.dashboard.ValidationUtils;

class VerifyOtpClickListener implements View.OnClickListener {
    final EmailUpdateListener listener;
    final EditText otpInput;
    final AlertDialog dialog;

    VerifyOtpClickListener(EmailUpdateListener listener, EditText otpInput, AlertDialog dialog) {
        this.listener = listener;
        this.otpInput = otpInput;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // An OTP that fails isValidOtp leaves the dialog open and sends nothing.
        if (ValidationUtils.isValidOtp(otpInput)) {
            String otp = otpInput.getText().toString().trim();
            // Sends the trimmed OTP plus the email, mobile and keyword held by
            // EmailUpdateListener; the dialog closes only after the request is queued.
            listener.fragment.verifyEmailOtp(listener.email, otp, listener.mobile, listener.keyword);
            dialog.dismiss();
        }
    }
}
