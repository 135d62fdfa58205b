/*
 * Shows the money-transfer charge slabs in a list and lets the user view or share one slab's
 * details. onCreateView titles the toolbar, marks the window secure, wires the item click listener
 * and calls loadSlabRates, which POSTs the member's token and id to the DmtSlabRate endpoint
 * through Volley. The reply's "Table" array becomes SlabItem rows shown by SlabAdapter, and any
 * "Table1" rows update the stored balance. A click reads slabItems, the same list the adapter
 * holds, and writes the static selectedDetail and selectedCharges before showing a dialog.
 */
package app.dashboard;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talvedor.DashboardActivity;
import com.talvedor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.android.volley.toolbox.Volley;

public class DmtSlabFragment  extends Fragment {
    // Variables
    LinearLayout rootLayout;
    /**
     * Rebuilt at the start of each loadSlabRates call; the click listener indexes it by list
     * position, so it must remain the list handed to the adapter.
     */
    ArrayList<SlabItem> slabItems;
    ListView slabList;

    // Session objects
    SessionStore session;
    /**
     * Static, so the last clicked slab's text outlives this fragment instance and is shared by
     * every instance.
     */
    public static String selectedDetail = "";
    public static String selectedCharges = "";

    /**
     * Shows a cancelable progress dialog, sends the request and fills the list in the response
     * callback on the main thread. The retry policy gives up to 3 retries; with a backoff
     * multiplier of 1.0 Volley doubles the timeout each time, so a requestTimeout of 10000 gives
     * tries of 10, 20, 40 and 80 seconds. A new request queue is created for each call.
     */
    private void loadSlabRates() {
        slabItems = new ArrayList<>();
        // Kept for the reply, which can land after this fragment has left its activity.
        final Context activity = getActivity();
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(),R.style.CustomAlertDialog);
        progressDialog.setTitle("Getting Purchase Data");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();

        Request<String> request = new StringRequest(Request.Method.POST,
                session.getBaseUrl() + "DmtSlabRate",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so the dialog closes even when the body is not
                        // valid JSON.
                        progressDialog.dismiss();
                        Log.d("demo purchase",response);
                        try {
                            JSONObject parentObject = new JSONObject(response);
                            // Each "Table" row is either a status message or a slab; a row with
                            // "OutputData" shows an error dialog and adds no slab, so a reply made
                            // only of such rows leaves an empty list.
                            if (parentObject.has("Table")) {
                                JSONArray resultArray = parentObject.getJSONArray("Table");

                                // Loop through received data
                                for (int k = 0; k < resultArray.length(); k++) {
                                    // Read the current row
                                    JSONObject dataObject = resultArray.getJSONObject(k);

                                    // Check status
                                    if (dataObject.has("OutputData")) {
                                        String statusMessage = dataObject.getString("OutputData");
                                        DialogHelper.showDialog(activity, "Error", statusMessage);
                                    }
                                    else {

                                        // convert json data into table object
                                        SlabItem slabItem = new SlabItem();
                                        // getInt and getString throw JSONException when a key is
                                        // absent, which jumps to the catch before setAdapter runs,
                                        // so nothing is shown for that reply. A row with SN 1,
                                        // MinAmount "100", MaxAmount "1000" and Charge "10"
                                        // becomes one SlabItem holding those strings.
                                        slabItem.setSerialNumber(dataObject.getInt("SN"));
                                        slabItem.setMinAmount(dataObject.getString("MinAmount"));
                                        slabItem.setMaxAmount(dataObject.getString("MaxAmount"));
                                        slabItem.setCharges(dataObject.getString("Charge"));
                                        slabItems.add(slabItem);
                                    }

                                }

                                // Adapter
                                SlabAdapter slabAdapter = new SlabAdapter(activity, slabItems);
                                // Set once after all rows are read, with the same list the click
                                // listener reads.
                                slabList.setAdapter(slabAdapter);
                            }
                            // "Table1" is read whether or not "Table" was present; every row
                            // overwrites the session balance, so with several rows the last row's
                            // value remains.
                            if (parentObject.has("Table1")) {
                                JSONArray resultArray = parentObject.getJSONArray("Table1");

                                // Loop through received data
                                for (int k = 0; k < resultArray.length(); k++) {
                                    // Read the current row
                                    JSONObject dataObject = resultArray.getJSONObject(k);

                                    // OutletBallance
                                    String outletBalance = dataObject.getString("balance") + "";

                                    session.setBalance(outletBalance);
                                }
                            }
                        } catch (JSONException e) {
                            // A parse failure only logs the message; the user sees no error
                            // dialog.
                            Log.d("demo err",e.getMessage()+"");
                            progressDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("demo err",error.getMessage()+"");
                        progressDialog.dismiss();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Sent as form parameters of the POST: the session's token and member id, with the
                // wallet id fixed at "0".
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("WalletID", "0");

                return params;
            }
        };

        // Retry policy with the app's request timeout
        request.setRetryPolicy(new DefaultRetryPolicy(
                AppConfig.requestTimeout,
                3,
                1.0f));

        // Add request in RequestQueue
        Volley.newRequestQueue(getActivity()).add(request);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                                        ViewGroup container, Bundle savedInstanceState) {


        // Receive view
        rootLayout = (LinearLayout) inflater.inflate(
                R.layout.fragement_dmt_slab_rate,
                container,
                false);

        // Change the title
        DashboardActivity.toolbar.setTitle("DMT Slab Chart");

        // Disable screen capture
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        // Create an instance of session class
        session = new SessionStore(getActivity());

        slabList = (ListView) rootLayout.findViewById(R.id.gridMember);
        // Clicks index slabItems by list position, so the order of the list and of the adapter
        // rows must match.
        slabList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {

                    // Show detail for confirmation
                    SlabItem slabItem = slabItems.get(position);

                    // Static, so it keeps the charge of the most recently clicked slab after the
                    // dialog closes.
                    selectedCharges = slabItem.getCharges();

                    // For the slab 100 to 1000 with charge 10 this becomes three lines: "Amount
                    // From : 100", "Amount To : 1000" and "Charges : 10", each ending in a line
                    // break.
                    selectedDetail = "Amount From : " + slabItem.getMinAmount() +
                            "\nAmount To : " + slabItem.getMaxAmount() +
                            "\nCharges : " + slabItem.getCharges() + "\n";
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(),R.style.CustomAlertDialog);

                    // Setting Dialog Title
                    alertDialog.setTitle("DMT Slab Rates");

                    // Setting Dialog Message
                    alertDialog.setMessage("" + selectedDetail);

                    // Share passes the same detail text to DialogHelper.shareText under the title
                    // "Share to...".
                    alertDialog.setNegativeButton("Share", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            DialogHelper.shareText(getContext(), "Share to...", selectedDetail);
                        }
                    });

                    // Close button
                    alertDialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        // Left empty because an AlertDialog closes itself when any of its buttons
                        // is pressed.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.create().show();

            }
        });
        // The request is sent on every onCreateView, so returning to this screen from the back
        // stack loads the slabs again.
        loadSlabRates();
        return rootLayout;
    }

    /**
     * Caches one row's three text views so a recycled row skips the findViewById lookups.
     */
    class SlabHolder {
        TextView minAmountView;
        TextView maxAmountView;
        TextView chargesView;
    }

    // Adapter
    public class SlabAdapter extends BaseAdapter {
        Context context;
        ArrayList<SlabItem> slabItems;
        private LayoutInflater inflater;

        /**
         * Keeps the caller's list by reference, the same object the click listener reads.
         */
        public SlabAdapter(Context context, ArrayList<SlabItem> Items) {
            this.context = context;
            slabItems = Items;

            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return slabItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the SlabItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SlabItem slabItem = slabItems.get(position);

            // Row ka view
            View gridView;
            SlabHolder holder;

            // Inflates dmt_slab_grid and stores a new holder as the tag when no recycled row is
            // given; otherwise the holder is read back from the recycled row's tag.
            if (convertView == null) {
                // View create karein
                holder = new SlabHolder();
                gridView = inflater.inflate(R.layout.dmt_slab_grid, null);

                holder.minAmountView = (TextView) gridView.findViewById(R.id.tvMinAmount);
                holder.maxAmountView = (TextView) gridView.findViewById(R.id.tvMaxAmount);
                holder.chargesView = (TextView) gridView.findViewById(R.id.tvCharges);


                gridView.setTag(holder);
            } else {
                // View maujuda hai tag se retrieve karein
                holder = (SlabHolder) convertView.getTag();
                gridView = convertView;
            }

            // View fill karein
            holder.minAmountView.setText(slabItem.getMinAmount());
            // All three texts are set on both paths, so a reused row drops the previous slab's
            // values.
            holder.maxAmountView.setText(slabItem.getMaxAmount() + "");
            holder.chargesView.setText(slabItem.getCharges());

            return gridView;
        }

    }

    /**
     * One slab parsed from a "Table" row; amounts and charge stay as the server's strings, and
     * serialNumber is stored from SN but has no getter.
     */
    class SlabItem {
        int serialNumber;
        String minAmount;
        String maxAmount;
        String charges;

        public String getCharges() {
            return charges;
        }

        public String getMaxAmount() {
            return maxAmount;
        }

        public String getMinAmount() {
            return minAmount;
        }

        public void setCharges(String registerCharges) {
            this.charges = registerCharges;
        }

        public void setMaxAmount(String maxamount) {
            this.maxAmount = maxamount;
        }

        public void setMinAmount(String minamount) {
            this.minAmount = minamount;
        }

        public void setSerialNumber(int serialNumber) {
            this.serialNumber = serialNumber;
        }

    }
}
