/*
 * Lets the keyboard's Done action on the OTP field act like a tap on the verify button.
 */
package app.retailer;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

class OtpEditorActionListener implements TextView.OnEditorActionListener {
    final Button button;
    final EmailUpdateListener listener;

    OtpEditorActionListener(EmailUpdateListener listener, Button button) {
        this.listener = listener;
        this.button = button;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            button.callOnClick();
        }
        // Returning false leaves the default Done handling in place after the button click has
        // already run.
        return false;
    }
}
