/*
 * Lists a member's transactions between two dates. It posts the member, filter, dates and mode to
 * endpoint(), then fills a ListView from the Table array in the reply. Other screens steer one
 * statement through static fields: filterType and the ReportParams member values are read once in
 * onCreateView and cleared, while reportMode and the ReportParams dates stay until changed.
 * Subclasses change only title() and endpoint(). The first load runs when the view is built, and
 * the search button reloads with whatever dates are typed.
 */
package app.retailer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talvedor.DashboardActivity;
import com.talvedor.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dashboard.AppConfig;
import app.dashboard.SessionStore;
import app.dashboard.ValidationUtils;

/**
 * The member's transactions between two dates, or through ReportParams one retailer's: mode "0"
 * is the transaction report, "1" the statement of balance changes.
 */
public class StatementFragment extends Fragment {

    /**
     * The default mode for every statement that has no filterType waiting.
     */
    public static String reportMode = "0";
    /** The mode a retailer's row asks for, for the next statement only. */
    public static String filterType = "";

    /**
     * Paired by index with VIEWS, so Operator shows in tvName, recharge_amount in tvCost and
     * Subscriber in tvOperator. Both arrays must keep the same length and order.
     */
    static final String[] COLUMNS = {"Operator", "recharge_amount", "Subscriber", "Status", "Date", "TID", "balance_after"};
    static final int[] VIEWS = {R.id.tvName, R.id.tvCost, R.id.tvOperator, R.id.tvStatus, R.id.tvDate, R.id.tvTid, R.id.tvResp};

    EditText fromDateInput, toDateInput;
    ListView statementList;
    String mode, memberId, memberIdFilter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_statement, container, false);
        // Must be set before title() runs below, since the base title depends on mode.
        mode = filterType.isEmpty() ? reportMode : filterType;
        filterType = "";
        // A retailer's row sets these for its one statement; the next one is the member's own.
        memberId = ReportParams.memberId;
        memberIdFilter = ReportParams.memberIdFilter;
        ReportParams.memberId = ReportParams.memberIdFilter = "";
        DashboardActivity.toolbar.setTitle(title());
        fromDateInput = rootView.findViewById(R.id.etFromDate);
        toDateInput = rootView.findViewById(R.id.etToDate);
        statementList = rootView.findViewById(R.id.listStatement);
        // Day-month-year with dashes, the same form in which the date fields are sent.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        // Dates saved in ReportParams win over today, and since they are not cleared they carry
        // into later statements.
        fromDateInput.setText(ReportParams.fromDate.isEmpty() ? today : ReportParams.fromDate);
        toDateInput.setText(ReportParams.toDate.isEmpty() ? today : ReportParams.toDate);
        rootView.findViewById(R.id.btnSearch).setOnClickListener(v -> loadReport());
        loadReport();
        return rootView;
    }

    String title() {
        return mode.equals("1") ? "Statement" : "Transaction Report";
    }

    String endpoint() {
        return "Statement";
    }

    /** Lists the report's rows for the member of ReportParams and the screen's dates. */
    void loadReport() {
        // Captured so the callbacks reach the list this fragment built.
        ListView list = statementList;
        SessionStore session = new SessionStore(list.getContext());
        StringRequest request = new StringRequest(Request.Method.POST, session.getBaseUrl() + endpoint(), response -> {
            try {
                List<Map<String, String>> rows = new ArrayList<>();
                JSONArray table = new JSONObject(response).getJSONArray("Table");
                for (int i = 0; i < table.length(); i++) {
                    JSONObject item = table.getJSONObject(i);
                    Map<String, String> row = new HashMap<>();
                    for (String column : COLUMNS) {
                        // optString puts an empty string for a missing column, so an item lacking
                        // some fields still shows.
                        row.put(column, item.optString(column));
                    }
                    rows.add(row);
                }
                list.setAdapter(new SimpleAdapter(list.getContext(), rows, R.layout.minitransaction, COLUMNS, VIEWS));
            } catch (JSONException e) {
                list.setAdapter(null);
                Toast.makeText(list.getContext(), "No Transaction Found", Toast.LENGTH_SHORT).show();
            }
        }, error -> Toast.makeText(list.getContext(), ValidationUtils.getErrorMessage(error), Toast.LENGTH_SHORT).show()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", session.getUniqueToken());
                // An empty memberId means the signed-in member's own statement.
                params.put("MemberID", memberId.isEmpty() ? session.getMemberId() : memberId);
                params.put("FilterMemberID", memberIdFilter);
                params.put("FromDate", fromDateInput.getText().toString().trim());
                params.put("ToDate", toDateInput.getText().toString().trim());
                params.put("Mode", mode);
                return params;
            }
        };
        // Allows one try with the configured timeout and no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(AppConfig.requestTimeout, 0, 1.0f));
        // A new request queue is created for every load.
        Volley.newRequestQueue(list.getContext()).add(request);
    }
}
