/*
 * Finds a DMT sender by mobile number and, once the server confirms one, enables the button that
 * opens DmtActivity. The find button posts "DmtSender" through Requests. A "True" status stores
 * the sender's mobile and name in the static DmtState and shows the server's OutputData; any other
 * status clears both fields, disables the button and shows the message in a dialog. Because
 * DmtState is static, the last sender found outlives this fragment and prefills the mobile field
 * when the screen is built again.
 */
package app.zallara;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talvedor.DashboardActivity;
import com.talvedor.R;
import com.talvedor.Retailer.DmtActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.dashboard.DialogHelper;
import app.dashboard.ValidationUtils;

/** The DMT home: looks up the sender by mobile, keeps it in DmtState, then opens the transfer. */
public class DmtFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dmt, container, false);
        DashboardActivity.toolbar.setTitle("Money Transfer");
        EditText senderInput = rootView.findViewById(R.id.etSenderMobile);
        TextView senderView = rootView.findViewById(R.id.tvSender);
        Button transferButton = rootView.findViewById(R.id.btnTransfer);
        // Restores the sender kept from an earlier lookup; the field stays empty when none was
        // found or the last lookup failed.
        senderInput.setText(DmtState.senderMobile);
        rootView.findViewById(R.id.btnFindSender).setOnClickListener(v -> {
            if (!ValidationUtils.isValidMobile(senderInput)) {
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("SenderMobile", senderInput.getText().toString().trim());
            Requests.post(getActivity(), "DmtSender", params, response -> {
                JSONObject json = new JSONArray(response.trim()).getJSONObject(0);
                if (json.getString("Status").equalsIgnoreCase("True")) {
                    // Read back from params rather than from the field, so the stored mobile is
                    // the trimmed text that was actually sent, even if the field was edited while
                    // the request ran.
                    DmtState.senderMobile = params.get("SenderMobile");
                    DmtState.senderName = json.getString("SenderName");
                    senderView.setText(json.getString("OutputData"));
                    transferButton.setEnabled(true);
                } else {
                    // Clearing both fields on failure stops DmtState from still holding the
                    // previous sender after a lookup that failed.
                    DmtState.senderMobile = "";
                    DmtState.senderName = "";
                    senderView.setText("");
                    transferButton.setEnabled(false);
                    DialogHelper.showDialog(getActivity(), "Sender", json.getString("OutputData"));
                }
            });
        });
        transferButton.setOnClickListener(v -> startActivity(new Intent(getActivity(), DmtActivity.class)));
        return rootView;
    }
}
