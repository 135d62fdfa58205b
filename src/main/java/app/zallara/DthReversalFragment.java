/*
 * Sends a DTH reversal request built from a transaction id and a remark. The submit button
 * validates both fields, then requestReversal shows a progress dialog and posts "DthReversal"
 * through Requests. On the reply it dismisses the dialog and shows the server's OutputData under
 * Success or Fail. Only a successful reply clears the two fields, so a rejected request can be
 * corrected and sent again.
 */
package app.zallara;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.talvedor.DashboardActivity;
import com.talvedor.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.dashboard.DialogHelper;
import app.dashboard.ValidationUtils;

/** Asks for a wrong DTH recharge to be reversed, by its transaction id, with a remark. */
public class DthReversalFragment extends Fragment {

    EditText transactionInput, remarkInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dthreversal, container, false);
        DashboardActivity.toolbar.setTitle("DTH Reversal");
        transactionInput = rootView.findViewById(R.id.etTransactionId);
        remarkInput = rootView.findViewById(R.id.etRemark);
        Button submitButton = rootView.findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(v -> {
            boolean valid = ValidationUtils.isNotEmpty(transactionInput);
            // The non-short-circuit &= still runs the second check when the first fails, so both
            // empty fields are flagged in one tap.
            valid &= ValidationUtils.isNotEmpty(remarkInput);
            if (valid) {
                requestReversal();
            }
        });
        return rootView;
    }

    private void requestReversal() {
        final ProgressDialog progress = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        progress.setTitle("Sending Request.. ");
        progress.setMessage("Please Wait..");
        progress.setIcon(R.drawable.notification);
        progress.show();
        Map<String, String> params = new HashMap<>();
        params.put("TransactionID", transactionInput.getText().toString().trim());
        params.put("Remark", remarkInput.getText().toString().trim());
        Requests.post(getActivity(), "DthReversal", params, response -> {
            // Dismissed before parsing, so a malformed reply, which Requests turns into a toast,
            // does not leave the dialog on screen.
            progress.dismiss();
            // The reply is a JSON array whose first object carries Status and OutputData; any
            // further objects are ignored.
            JSONObject json = new JSONArray(response.trim()).getJSONObject(0);
            if (json.getString("Status").equalsIgnoreCase("True")) {
                DialogHelper.showDialog(getActivity(), "Success", json.getString("OutputData"));
                transactionInput.setText("");
                remarkInput.setText("");
            } else {
                DialogHelper.showDialog(getActivity(), "Fail", json.getString("OutputData"));
            }
        });
    }
}
