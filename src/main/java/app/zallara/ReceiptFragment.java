/*
 * Lists the member's DMT transfers and shows any one of them as a shareable receipt. The screen
 * posts "DmtReceipt" with only the token and member id that Requests adds. The reply's "Table"
 * array becomes one map per row, keyed by COLUMNS, and a SimpleAdapter binds each key to the view
 * at the same index in VIEWS. Tapping a row rebuilds its receipt from the same rows list that the
 * reply filled.
 */
package app.zallara;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;

import com.talvedor.DashboardActivity;
import com.talvedor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.dashboard.DialogHelper;

/** The member's DMT transfers; a row shows its receipt, which Share sends on. */
public class ReceiptFragment extends Fragment {

    /**
     * Must keep the same length and order as VIEWS: Beneficiary goes to tvName, Amount to tvCost,
     * and so on down to Charge in tvResp.
     */
    static final String[] COLUMNS = {"Beneficiary", "Amount", "Account", "Status", "Date", "TID", "Charge"};
    static final int[] VIEWS = {R.id.tvName, R.id.tvCost, R.id.tvOperator, R.id.tvStatus, R.id.tvDate, R.id.tvTid, R.id.tvResp};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView receiptList = (ListView) inflater.inflate(R.layout.fragment_receipt, container, false);
        DashboardActivity.toolbar.setTitle("Receipts");
        List<Map<String, String>> rows = new ArrayList<>();
        Requests.post(getActivity(), "DmtReceipt", new HashMap<>(), response -> {
            // Unlike the other replies in this package, this one is a JSON object that holds the
            // array under "Table", not a bare array.
            JSONArray table = new JSONObject(response).getJSONArray("Table");
            for (int i = 0; i < table.length(); i++) {
                Map<String, String> row = new HashMap<>();
                for (String column : COLUMNS) {
                    // optString gives an empty string for a missing column, so a partial row still
                    // fills every view and every receipt line.
                    row.put(column, table.getJSONObject(i).optString(column));
                }
                rows.add(row);
            }
            receiptList.setAdapter(new SimpleAdapter(getActivity(), rows, R.layout.minitransaction, COLUMNS, VIEWS));
        });
        receiptList.setOnItemClickListener((parent, view, position, id) -> {
            StringBuilder receipt = new StringBuilder();
            for (String column : COLUMNS) {
                // position indexes rows directly because the adapter is set only after rows is
                // filled; a row with Amount 500 gives the line "Amount : 500".
                receipt.append(column).append(" : ").append(rows.get(position).get(column)).append("\n");
            }
            new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog)
                    .setTitle("DMT Receipt")
                    .setMessage(receipt)
                    .setNegativeButton("Share", (dialog, which) -> DialogHelper.share(getContext(), "Share to...", receipt.toString()))
                    .setPositiveButton("Close", null)
                    .show();
        });
        return receiptList;
    }
}
