package app.zallara;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talvedor.DashboardActivity;
import com.talvedor.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dashboard.AppConfig;
import app.dashboard.DialogHelper;
import app.dashboard.SessionStore;
import app.dashboard.ValidationUtils;

/** Asks for a wrong DTH recharge to be reversed, by its transaction id, with a remark. */
public class DthReversalFragment extends Fragment {

    EditText transactionInput, remarkInput;
    SessionStore session;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dthreversal, container, false);
        DashboardActivity.toolbar.setTitle("DTH Reversal");
        session = new SessionStore(getActivity());
        transactionInput = rootView.findViewById(R.id.etTransactionId);
        remarkInput = rootView.findViewById(R.id.etRemark);
        Button submitButton = rootView.findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(v -> {
            boolean valid = ValidationUtils.isNotEmpty(transactionInput);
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
        StringRequest request = new StringRequest(Request.Method.POST, session.getBaseUrl() + "DthReversal", response -> {
            progress.dismiss();
            try {
                JSONObject json = new JSONArray(response.trim()).getJSONObject(0);
                if (json.getString("Status").equalsIgnoreCase("True")) {
                    DialogHelper.showDialog(getActivity(), "Success", json.getString("OutputData"));
                    transactionInput.setText("");
                    remarkInput.setText("");
                } else {
                    DialogHelper.showDialog(getActivity(), "Fail", json.getString("OutputData"));
                }
            } catch (JSONException e) {
                Toast.makeText(getActivity(), "Fail " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            progress.dismiss();
            Toast.makeText(getActivity(), ValidationUtils.getErrorMessage(error), Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("TransactionID", transactionInput.getText().toString().trim());
                params.put("Remark", remarkInput.getText().toString().trim());
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(AppConfig.requestTimeout, 0, 1.0f));
        Volley.newRequestQueue(getActivity()).add(request);
    }
}
