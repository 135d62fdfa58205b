/*
 * Pays a bill. When the view is built, loadBillers fills the biller spinner from the
 * BalanceEnquiry reply. The pay button then sends the chosen biller's keyword, the customer number
 * and the amount to BillPayment. The spinner shows descriptions while billerKeys holds the
 * matching keywords at the same positions, so the selected position picks the keyword to send. A
 * progress dialog covers the request and closes when the reply arrives.
 */
package app.zallara;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.talvedor.DashboardActivity;
import com.talvedor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.dashboard.DialogHelper;
import app.dashboard.ValidationUtils;

/** Pays a bill to one of the billers (operators of keyword_type 3): customer number and amount. */
public class BillPaymentFragment extends Fragment {

    Spinner billerSpinner;
    EditText customerNoInput, amountInput;
    /**
     * Filled in step with the spinner's names list, so an index valid in one is valid in the
     * other.
     */
    ArrayList<String> billerKeys = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.billpayment, container, false);
        DashboardActivity.toolbar.setTitle("Bill Payment");
        billerSpinner = rootView.findViewById(R.id.spBiller);
        customerNoInput = rootView.findViewById(R.id.etCustomerNo);
        amountInput = rootView.findViewById(R.id.etAmount);
        Button payButton = rootView.findViewById(R.id.btnPay);
        loadBillers();
        payButton.setOnClickListener(v -> {
            boolean valid = ValidationUtils.isNotEmpty(customerNoInput);
            // Uses &= rather than && so the amount is checked, and marked, even when the customer
            // number is empty.
            valid &= ValidationUtils.isValid(amountInput);
            // getSelectedItemPosition is -1 when the spinner is empty, for instance before the
            // biller list arrives, so no payment is sent then.
            if (valid && billerSpinner.getSelectedItemPosition() >= 0) {
                payBill(billerKeys.get(billerSpinner.getSelectedItemPosition()));
            }
        });
        return rootView;
    }

    private void loadBillers() {
        Requests.post(getActivity(), "BalanceEnquiry", new HashMap<>(), response -> {
            JSONArray table = new JSONObject(response).getJSONArray("Table");
            ArrayList<String> names = new ArrayList<>();
            for (int i = 0; i < table.length(); i++) {
                JSONObject item = table.getJSONObject(i);
                // Only items with keyword_type 3 are billers; other operators are left out of both
                // lists.
                if (item.getInt("keyword_type") == 3) {
                    billerKeys.add(item.getString("keyword"));
                    names.add(item.getString("description"));
                }
            }
            billerSpinner.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.tv, names));
        });
    }

    private void payBill(String keyword) {
        final ProgressDialog progress = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        progress.setTitle("Paying Bill.. ");
        progress.setMessage("Please Wait..");
        progress.setIcon(R.drawable.notification);
        progress.show();
        Map<String, String> params = new HashMap<>();
        params.put("Keyword", keyword);
        params.put("CustomerMobile", customerNoInput.getText().toString().trim());
        params.put("Amount", amountInput.getText().toString().trim());
        Requests.post(getActivity(), "BillPayment", params, response -> {
            // Closed before parsing, so a parse failure does not leave it showing.
            progress.dismiss();
            JSONObject json = new JSONArray(response.trim()).getJSONObject(0);
            if (json.getString("Status").equalsIgnoreCase("True")) {
                DialogHelper.showDialog(getActivity(), "Success", json.getString("OutputData"));
                // Fields are cleared only on success, so a failed payment can be retried without
                // retyping.
                customerNoInput.setText("");
                amountInput.setText("");
            } else {
                DialogHelper.showDialog(getActivity(), "Fail", json.getString("OutputData"));
            }
        });
    }
}
