/*
 * Changes the app PIN stored in SessionStore after checking the old one. It also keeps the
 * biometric login flag under "BIOMATRIC_LOGIN" as TRUE or FALSE, written each time the switch is
 * flipped.
 */
package app.zallara;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.talvedor.DashboardActivity;
import com.talvedor.R;

import app.dashboard.DialogHelper;
import app.dashboard.SessionStore;

/** Changes the app PIN (old, new, confirm) and turns biometric login on or off. */
public class ChangePinFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_pin, container, false);
        DashboardActivity.toolbar.setTitle("Change PIN");
        SessionStore session = new SessionStore(getActivity());
        EditText oldPinInput = rootView.findViewById(R.id.etOldPin);
        EditText newPinInput = rootView.findViewById(R.id.etNewPin);
        EditText confirmPinInput = rootView.findViewById(R.id.etConfirmPin);
        CompoundButton biometricSwitch = rootView.findViewById(R.id.switchBiometric);
        // Set before the listener is attached, so showing the stored state writes nothing back.
        // Anything but "TRUE", including an unset key, shows as off.
        biometricSwitch.setChecked(session.getValue("BIOMATRIC_LOGIN").equals("TRUE"));
        biometricSwitch.setOnCheckedChangeListener((button, checked) ->
                session.putValue("BIOMATRIC_LOGIN", checked ? "TRUE" : "FALSE"));
        rootView.findViewById(R.id.btnChangePin).setOnClickListener(v -> {
            String newPin = newPinInput.getText().toString().trim();
            // Checks run in order and stop at the first failure, so only one field is marked per
            // tap. With no stored PIN, an empty old PIN matches.
            if (!oldPinInput.getText().toString().trim().equals(session.getUserPin())) {
                oldPinInput.setError("Wrong PIN");
            } else if (!newPin.matches("[0-9]{4}")) {
                newPinInput.setError("Pin must be 4 digit long");
            } else if (!newPin.equals(confirmPinInput.getText().toString().trim())) {
                confirmPinInput.setError("Pin does not match");
            } else {
                // Only the locally stored PIN changes; this handler sends nothing to the server.
                session.setUserPin(newPin);
                oldPinInput.setText("");
                newPinInput.setText("");
                confirmPinInput.setText("");
                DialogHelper.showDialog(getActivity(), "Change PIN", "Your PIN has been changed");
            }
        });
        return rootView;
    }
}
