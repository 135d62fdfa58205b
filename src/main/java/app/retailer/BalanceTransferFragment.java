/*
 * Transfers regular balance to a retailer by mobile number through the BalanceTransfer call with
 * keyword TRA. The amount is first checked against the balance cached in SessionStore. On success
 * the cached balance is lowered locally rather than fetched again.
 */
package app.retailer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.talvedor.DashboardActivity;
import com.talvedor.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.dashboard.DialogHelper;
import app.dashboard.SessionStore;
import app.dashboard.ValidationUtils;
import app.zallara.Requests;

/** Sends regular balance to one of the distributor's retailers, by mobile, as a row's REG transfer does. */
public class BalanceTransferFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_balance_transfer, container, false);
        DashboardActivity.toolbar.setTitle("Balance Transfer");
        SessionStore session = new SessionStore(getActivity());
        EditText mobileInput = rootView.findViewById(R.id.etMobile);
        EditText amountInput = rootView.findViewById(R.id.etAmount);
        rootView.findViewById(R.id.btnTransfer).setOnClickListener(v -> {
            // Runs before the amount check so both fields get their error mark even when both are
            // bad.
            boolean valid = ValidationUtils.isValidMobile(mobileInput);
            if (!ValidationUtils.isValid(amountInput) || !valid) {
                return;
            }
            // Non-digit text or a value past int range throws NumberFormatException here, since
            // isValid only checks for emptiness.
            int amount = Integer.parseInt(amountInput.getText().toString().trim());
            double balance = Double.parseDouble(session.getBalance());
            // Bounds are inclusive. With a cached balance of 1200.5, amounts 500 and 1200 pass
            // while 499 and 1300 fail. An unset balance reads "0", so every amount fails.
            if (amount > balance || amount < 500) {
                amountInput.setError("Amount must be between 500 and " + balance);
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("Keyword", "TRA");
            params.put("mobile", mobileInput.getText().toString().trim());
            params.put("Amount", String.valueOf(amount));
            Requests.post(getActivity(), "BalanceTransfer", params, response -> {
                JSONObject json = new JSONArray(response.trim()).getJSONObject(0);
                if (json.getString("Status").equalsIgnoreCase("True")) {
                    // Uses the balance read at click time, so 1200.5 minus 500 is stored as
                    // "700.5".
                    session.setBalance(String.valueOf(balance - amount));
                    amountInput.setText("");
                    DialogHelper.showDialog(getActivity(), "Success", json.getString("OutputData"));
                } else {
                    DialogHelper.showDialog(getActivity(), "Fail", json.getString("OutputData"));
                }
            });
        });
        return rootView;
    }
}
