/*
 * Moves an amount between the member's Regular and Money Transfer wallets. The amount is first
 * checked against the source wallet's balance kept in SessionStore. It is then posted as
 * "WalletTransfer" with the source wallet's name. A "True" reply brings both new balances, which
 * are stored and shown again. The server's OutputData is shown in a dialog whether or not the
 * transfer succeeded.
 */
package app.zallara;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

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

/** Moves an amount between the member's own two wallets, Regular and Money Transfer. */
public class TransferFragment extends Fragment {

    TextView balancesView;
    SessionStore session;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_transfer, container, false);
        DashboardActivity.toolbar.setTitle("Wallet Transfer");
        session = new SessionStore(getActivity());
        balancesView = rootView.findViewById(R.id.tvBalances);
        Spinner directionSpinner = rootView.findViewById(R.id.spDirection);
        EditText amountInput = rootView.findViewById(R.id.etAmount);
        showBalances();
        rootView.findViewById(R.id.btnTransfer).setOnClickListener(v -> {
            if (!ValidationUtils.isValid(amountInput)) {
                return;
            }
            // Spinner position 0 means Regular to Money Transfer; any other position moves money
            // the other way.
            boolean toDmt = directionSpinner.getSelectedItemPosition() == 0;
            double available = Double.parseDouble(toDmt ? session.getBalance() : session.getDmtBalance());
            // Checked against the stored balance, not a fresh one: with 5000.0 in Regular, an
            // amount of 6000 is refused locally with "Only 5000.0 in the wallet", and no request
            // is sent.
            if (Double.parseDouble(amountInput.getText().toString().trim()) > available) {
                amountInput.setError("Only " + available + " in the wallet");
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("From", toDmt ? "Regular" : "Money Transfer");
            params.put("Amount", amountInput.getText().toString().trim());
            Requests.post(getActivity(), "WalletTransfer", params, response -> {
                JSONObject json = new JSONArray(response.trim()).getJSONObject(0);
                if (json.getString("Status").equalsIgnoreCase("True")) {
                    // The reply's balance and Dmt_Balance replace both stored balances before
                    // showBalances reads them back.
                    session.setBalance(json.getString("balance"));
                    session.setDmtBalance(json.getString("Dmt_Balance"));
                    showBalances();
                    amountInput.setText("");
                }
                DialogHelper.showDialog(getActivity(), "Wallet Transfer", json.getString("OutputData"));
            });
        });
        return rootView;
    }

    /**
     * Reads from the session, so it shows whatever the last transfer or an earlier screen stored
     * there.
     */
    private void showBalances() {
        balancesView.setText("Regular : " + session.getBalance() + "\nMoney Transfer : " + session.getDmtBalance());
    }
}
