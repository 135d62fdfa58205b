/*
 * Shows a distributor's retailers in a list loaded from the ViewRetailer endpoint, and lets the
 * user act on each row. onCreateView wires the search field and the add button, then calls
 * loadRetailers. loadRetailers posts the token, parent id and search text, builds Retailer
 * objects, hands them to a new RetailerAdapter and refreshes the session's cached balances. Each
 * row's buttons go through confirmation dialogs to transferBalance, resetPin or refundBalance, and
 * each of these posts one Volley request and reports the reply in a dialog or toast. Every request
 * reads its base URL and token from the session that onCreateView creates, so that must happen
 * first.
 */
package app.retailer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talvedor.DashboardActivity;
import com.talvedor.R;

import app.dashboard.AmountToWords;
import app.dashboard.AppConfig;
import app.dashboard.DialogHelper;
import app.dashboard.SessionStore;
import app.dashboard.ValidationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are filled in onCreateView. The list and search views must exist before loadRetailers
 * runs, because its params read searchInput and its reply sets the adapter on retailerList.
 */
public class ViewRetailerFragment extends Fragment {

    /**
     * Created anew in each onCreateView. It supplies the base URL, token and member id, and the
     * cached regular and DMT balances that the transfer checks read and that transferBalance and
     * loadRetailers write.
     */
    SessionStore session;
    ListView retailerList;
    /**
     * Trimmed company names in the same order as retailers; both lists are replaced at the start
     * of each loadRetailers.
     */
    ArrayList<String> companyNames;
    EditText searchInput;
    FrameLayout rootView;
    Button searchButton;
    Button addButton;
    /**
     * Static, so every instance of this fragment shares the value. onCreateView sets it to the
     * logged-in member id, or to AppState.savedParentId when that is not empty, and loadRetailers
     * posts it as ParentID.
     */
    public static String parentId = "";

    /**
     * Rows of the latest reply. Each load makes a new list, while an adapter already set on the
     * list view keeps the list it was built with.
     */
    ArrayList<Retailer> retailers;

    /**
     * One row of the ViewRetailer Table array, filled field by field in loadRetailers and read by
     * RetailerAdapter and the row listeners. getView matches status by substring, so any status
     * containing In-Active gives the row its inactive form.
     */
    class Retailer {
        int serialNumber;
        String name;
        String mobile;
        String status;
        String type;
        double balance;
        String memberId;
        String companyName;
        /**
         * Shown in the row's member id label; the statement screen is given memberId instead, not
         * this code.
         */
        String memberCode;

        public double getBalance() {
            return balance;
        }

        public double getBalance2() {
            return balance2;
        }

        /**
         * Second wallet balance, shown in balance2View. The row replaces it with In-Active when
         * the retailer is inactive or when allowWallet2 is false.
         */
        double balance2;
        /**
         * Read from allow_wallet2. When false, getView hides the DMT transfer button, and
         * activating the retailer does not bring it back.
         */
        boolean allowWallet2;

        public void setBalance(double balance) {
            this.balance = balance;
        }

        public void setBalance2(double balance) {
            this.balance2 = balance;
        }

        public void setMemberCode(String memberCode) {
            this.memberCode = memberCode;
        }

        public String getCompanyName() {
            return companyName;
        }

        public String getMemberCode() {
            return memberCode;
        }

        public String getMemberId() {
            return memberId;
        }

        public String getMobile() {
            return mobile;
        }

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public void setMemberId(String memberId) {
            this.memberId = memberId;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSerialNumber(int serialNumber) {
            this.serialNumber = serialNumber;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setType(String type) {
            this.type = type;
        }


        public boolean isAllowWallet2() {
            return allowWallet2;
        }
        public void setAllowWallet2(boolean data) {
            this.allowWallet2 = data;
        }

    }


    // Status changes (ACTIVE / INACTIVE) are sent through the BalanceRefund endpoint with the keyword
    final void refundBalance(String senderMobile,String keyword)
    {
        // The Amount field is posted as the same fixed value for both keywords; only keyword and
        // mobile change from call to call. The progress dialog can be cancelled, so the user may
        // dismiss it while the request keeps running.
        final ProgressDialog progress = new ProgressDialog(getActivity(),R.style.CustomAlertDialog);
        progress.setTitle("Processing.. ");
        progress.setMessage("Please Wait..");
        progress.setIcon(R.drawable.notification);
        progress.setCancelable(true);

        // The dialog is shown before the request is queued so it covers the whole call; both the
        // success and error listeners dismiss it.
        progress.show();
        Log.d("appdev recharge",session.getBaseUrl()+"BalanceRefund");
        // Volley calls getParams below when it builds the POST body, so the session token and
        // member id are read at send time, not when this method starts.
        StringRequest jsonRequest = new StringRequest(Request.Method.POST,session.getBaseUrl()+"BalanceRefund",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.dismiss();
                        Log.d("appdev recharge",""+response);
                        try {

                            // Only the first element of the reply array is read, and the keyword
                            // becomes the title of the result dialog. An empty array shows nothing
                            // beyond the dismissed progress dialog.
                            JSONArray jsonArray = new JSONArray(response.trim());
                            if(jsonArray.length() > 0)
                            {
                                JSONObject object = jsonArray.getJSONObject(0);
                                DialogHelper.show(getActivity(),keyword,""+object.getString("OutputData"));
                            }
                        } catch (JSONException e) {
                            // A reply that is not a JSON array, or whose first element has no
                            // OutputData, ends up here and is only logged, with no message to the
                            // user.
                            Log.d("appdev err", ""+e.getMessage());
                            progress.dismiss();
                        }
                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                // Network failures and timeouts are turned into text by ValidationUtils and shown
                // as a toast; a duration of 0 is Toast.LENGTH_SHORT.
                String errorMessage=ValidationUtils.getErrorMessage(error);

                Toast toast = Toast.makeText(getActivity(), errorMessage, 0);
                toast.show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uniqueToken", session.getToken());
                map.put("MemberID",session.getMemberId());
                map.put("Keyword",keyword);
                map.put("mobile",""+senderMobile);
                map.put("Amount","111");
                return map;
            }

        };

        // Zero retries with a multiplier of 1.0, so Volley does not resend a status change that
        // timed out.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfig.timeoutMs, 0, 1.0f));

        // Each call creates its own request queue instead of sharing one across the fragment.
        Volley.newRequestQueue(getActivity()).add(jsonRequest);
    }
    /**
     * Posts a transfer of amount to the retailer with the given mobile. The keyword is "TRA" from the
     * regular dialog and "TRA2" from the DMT dialog. The caller has already checked that amount is
     * a whole number of at least 500 and no more than the cached balance.
     */
    private void transferBalance(final String senderMobile,final String amount,final String keyword)
    {
        final ProgressDialog progress = new ProgressDialog(getActivity(),R.style.CustomAlertDialog);
        progress.setTitle("Processing.. ");
        progress.setMessage("Please Wait..");
        progress.setIcon(R.drawable.notification);
        progress.setCancelable(true);

        progress.show();
        // The keyword, mobile and amount strings reach the BalanceTransfer POST body through
        // getParams unchanged.
        StringRequest jsonRequest = new StringRequest(Request.Method.POST,session.getBaseUrl()+"BalanceTransfer",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.dismiss();
                        Log.d("appdev transfer",""+response);
                        try {

                            JSONArray jsonArray = new JSONArray(response.trim());
                            // Every element of the reply is handled. Each one opens its own result
                            // dialog, and each element whose Status is True runs the
                            // cached-balance update below.
                            for(int i = 0;i < jsonArray.length();i++)
                            {
                                JSONObject object = jsonArray.getJSONObject(i);
                                // Status is compared case-insensitively, so True, true and TRUE
                                // all count as success; any other value, False included, takes the
                                // failure branch.
                                if(object.getString("Status").equalsIgnoreCase("True"))
                                {
                                    Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();
                                    DialogHelper.show(getActivity(),"Success",""+object.getString("OutputData"));


                                    // This updates the cached balance of the wallet the keyword
                                    // moved (DMT for "TRA2") without a reload, e.g. a cached
                                    // "1500.0" minus an amount of "500" stores "1000.0". The value
                                    // is stored as a double string, so the next transfer check can
                                    // still read it with Double.parseDouble.
                                    if(keyword.equals("TRA2"))
                                        session.setDmtBalance(String.valueOf(Double.parseDouble(session.getDmtBalance())-Integer.parseInt(amount.trim())));
                                    else
                                        session.setBalance(String.valueOf(Double.parseDouble(session.getBalance())-Integer.parseInt(amount.trim())));


                                }
                                else
                                {

                                    // The server's OutputData text is shown as it arrives; the
                                    // failure branch leaves both cached balances unchanged.
                                    DialogHelper.show(getActivity(),"Fail",""+object.getString("OutputData"));

                                    Toast.makeText(getActivity(), "Fail", Toast.LENGTH_LONG).show();

                                }

                            }


                        } catch (JSONException e) {
                            // A reply that cannot be parsed shows Fail with the parser's message.
                            // Any balance update made for earlier elements of the array stays in
                            // place.
                            Log.d("appdev err", ""+e.getMessage());
                            Toast.makeText(getActivity(), "Fail "+e.getMessage(), Toast.LENGTH_LONG).show();
                            progress.dismiss();
                        }
                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts and HTTP errors become a short toast; the cached balance is not touched
                // because the success branch never ran.
                String errorMessage= ValidationUtils.getErrorMessage(error);

                Toast toast = Toast.makeText(getActivity(), errorMessage, 0);
                toast.show();

                progress.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uniqueToken", session.getToken());
                map.put("MemberID",session.getMemberId());
                map.put("Keyword",""+keyword);
                map.put("mobile",senderMobile);
                map.put("Amount",amount);
                return map;
            }

        };
        // No retries, so Volley does not send a transfer POST a second time after a timeout.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfig.timeoutMs, 0, 1.0f));

        Volley.newRequestQueue(getActivity()).add(jsonRequest);
    }
    /**
     * Asks the server to regenerate the retailer's PIN or password by posting the RESET keyword to
     * the Recharge endpoint. It is called only from ResetPinConfirmListener, after the user
     * confirms.
     */
    final void resetPin(final String senderMobile)
    {
        final ProgressDialog progress = new ProgressDialog(getActivity(),R.style.CustomAlertDialog);
        progress.setTitle("Processing.. ");
        progress.setMessage("Please Wait..");
        progress.setIcon(R.drawable.notification);
        progress.setCancelable(true);

        progress.show();
        StringRequest jsonRequest = new StringRequest(Request.Method.POST,session.getBaseUrl()+"Recharge",


                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String  response) {
                        progress.dismiss();
                        Log.d("appdev recharge",""+response);
                        try {

                            JSONArray jsonArray = new JSONArray(response.trim());
                            // Each element of the reply opens its own dialog: Pin Reset Success
                            // when Status equals True ignoring case, otherwise Fail with a toast.
                            for(int i = 0;i < jsonArray.length();i++)
                            {
                                JSONObject object = jsonArray.getJSONObject(i);
                                if(object.getString("Status").equalsIgnoreCase("True"))
                                {

                                    DialogHelper.show(getActivity(),"Pin Reset Success",""+object.getString("OutputData"));
                                }
                                else
                                {
                                    Toast.makeText(getActivity(), "Fail", Toast.LENGTH_LONG).show();
                                    DialogHelper.show(getActivity(),"Fail",""+object.getString("OutputData"));
                                }

                            }
                        } catch (JSONException e) {
                            // Unlike transferBalance, a parse failure here is only logged and the
                            // user sees no message.
                            Log.d("appdev err", ""+e.getMessage());
                            progress.dismiss();
                        }
                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                String errorMessage=ValidationUtils.getErrorMessage(error);

                Toast toast = Toast.makeText(getActivity(), errorMessage, 0);
                toast.show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uniqueToken", session.getToken());
                map.put("MemberID",session.getMemberId());
                map.put("Keyword","RESET");
                // This endpoint takes the mobile as CustomerMobile rather than the mobile field
                // that the transfer and status calls use, and Amount is sent as an empty string.
                map.put("CustomerMobile",""+senderMobile);
                map.put("Amount","");
                return map;
            }

        };
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfig.timeoutMs, 0, 1.0f));

        Volley.newRequestQueue(getActivity()).add(jsonRequest);
    }


    /**
     * Binds each Retailer to a listview_retailer row and attaches that row's action listeners. It
     * reads only the list passed to its constructor, so loadRetailers builds a new adapter to show
     * new rows.
     */
    public class RetailerAdapter extends BaseAdapter {

        Context context;

        ArrayList<Retailer> retailers;
        private LayoutInflater inflater;

        public RetailerAdapter(Context context, ArrayList<Retailer> objects) {

            this.context = context;
            this.retailers = objects;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return retailers.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the Retailer; getView indexes retailers
            // directly to get the row object.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final Retailer retailer = retailers.get(position);
            RetailerViewHolder holder;
            // Rows are recycled. A fresh row inflates the layout and caches its views in a
            // RetailerViewHolder stored as the view's tag; a reused row gets that holder back from
            // the tag.
            if (convertView == null) {
                holder = new RetailerViewHolder();

                convertView = inflater.inflate(R.layout.listview_retailer, null);

                holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
                holder.mobileView = (TextView) convertView
                        .findViewById(R.id.tvMobile);
                holder.counterView = (TextView) convertView.findViewById(R.id.tvCounter);
                holder.balanceView = (TextView) convertView
                        .findViewById(R.id.tvBalance);
                holder.balance2View = (TextView) convertView.findViewById( R.id.tvBalance2);
                holder.memberIdView = (TextView) convertView.findViewById(R.id.tvMemberID);


                holder.modifyButton = (ImageView) convertView.findViewById(R.id.btnModify);


                holder.modifyLabel = (TextView) convertView.findViewById(R.id.tvModify);

                holder.transactionButton = (ImageView) convertView.findViewById(R.id.btnTransaction);
                holder.transactionLabel = (TextView) convertView.findViewById(R.id.tvTransaction);

                holder.resetPinButton = (ImageView) convertView.findViewById(R.id.btnResetPin);
                holder.resetPinLabel = (TextView) convertView.findViewById(R.id.tvResetPin);

                holder.activeButton = (ImageView) convertView.findViewById(R.id.btnActive);
                holder.activeLabel = (TextView) convertView.findViewById(R.id.tvActive);

                holder.inactiveButton = (ImageView) convertView.findViewById(R.id.btnInactive);
                holder.inactiveLabel = (TextView) convertView.findViewById(R.id.tvInactive);

                holder.transferRegButton = (ImageView) convertView.findViewById(R.id.btnTransferReg);
                holder.transferRegLabel = (TextView) convertView.findViewById(R.id.tvTransferReg);


                holder.transferDmtButton = (ImageView) convertView.findViewById(R.id.btnTransferDMT);
                holder.transferDmtLabel = (TextView) convertView.findViewById(R.id.tvTransferDMT);



                convertView.setTag(holder);

            } else {
                holder = (RetailerViewHolder) convertView.getTag();
            }


            // All six data fields are rewritten on every bind, so a recycled row does not keep the
            // values of the retailer it showed before.
            holder.balance2View.setText(""+retailer.getBalance2());
            holder.memberIdView.setText(""+retailer.getMemberCode());
            holder.nameView.setText(""+retailer.getName());
            holder.mobileView.setText("" + retailer.getMobile());
            holder.balanceView.setText(retailer.getBalance() + "");
            holder.counterView.setText("" + retailer.getCompanyName());


            // Both branches set the visibility of the transaction, reset-pin, active, inactive and
            // both transfer buttons and their labels, so a recycled row does not keep the previous
            // layout. Example: status In-Active shows only Active and Modify as actions, with both
            // balances replaced by In-Active in red.
            if (retailer.getStatus().contains("In-Active")) {
                holder.balanceView.setText("In-Active");
                holder.balance2View.setText("In-Active");
                holder.transactionButton.setVisibility(View.INVISIBLE);
                holder.transactionLabel.setVisibility(View.INVISIBLE);
                holder.resetPinButton.setVisibility(View.INVISIBLE);
                holder.resetPinLabel.setVisibility(View.INVISIBLE);
                holder.inactiveButton.setVisibility(View.INVISIBLE);
                holder.inactiveLabel.setVisibility(View.INVISIBLE);

                holder.activeButton.setVisibility(View.VISIBLE);
                holder.activeLabel.setVisibility(View.VISIBLE);

                holder.transferDmtButton.setVisibility(View.INVISIBLE);
                holder.transferDmtLabel.setVisibility(View.INVISIBLE);

                holder.transferRegButton.setVisibility(View.INVISIBLE);
                holder.transferRegLabel.setVisibility(View.INVISIBLE);

                holder.balance2View.setTextColor(Color.RED);
                holder.balanceView.setTextColor(Color.RED);
            } else {
                holder.transactionButton.setVisibility(View.VISIBLE);
                holder.transactionLabel.setVisibility(View.VISIBLE);
                holder.resetPinButton.setVisibility(View.VISIBLE);
                holder.resetPinLabel.setVisibility(View.VISIBLE);
                holder.inactiveButton.setVisibility(View.VISIBLE);
                holder.inactiveLabel.setVisibility(View.VISIBLE);

                holder.activeButton.setVisibility(View.INVISIBLE);
                holder.activeLabel.setVisibility(View.INVISIBLE);

                holder.transferDmtButton.setVisibility(View.VISIBLE);
                holder.transferDmtLabel.setVisibility(View.VISIBLE);

                holder.transferRegButton.setVisibility(View.VISIBLE);
                holder.transferRegLabel.setVisibility(View.VISIBLE);

                // Active rows get their colours here: company name and balance in
                // colorPrimaryDark, name in black, second balance in blue.
                holder.counterView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                holder.balanceView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                holder.nameView.setTextColor(Color.BLACK);
                holder.balance2View.setTextColor(Color.BLUE);
            }
            // This runs after the status branch and overrides it. Example: status Active with
            // allow_wallet2 false still shows In-Active as the second balance and offers
            // Transfer-REG but no DMT transfer.
            if(retailer.isAllowWallet2()==false) {

                holder.balance2View.setText("In-Active");
                holder.transferDmtButton.setVisibility(View.INVISIBLE);
                holder.transferDmtLabel.setVisibility(View.INVISIBLE);
            }

            // New listeners are made on each bind, so the buttons of a recycled row act on the
            // retailer now shown, not the one the row was first inflated for.
            holder.modifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The static prefilledMobile is set before the register fragment is
                        // created and committed. The add button in onCreateView sets it to an
                        // empty string instead.
                        RetailerRegisterFragment.prefilledMobile = retailer.getMobile();
                        // add plus addToBackStack puts the form on top of this list in
                        // content_frame, so Back pops it and returns here without this list being
                        // rebuilt.
                        getParentFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).add(
                                R.id.content_frame, new RetailerRegisterFragment(), "EditRetailerFragment").addToBackStack("EditRetailerFragment").commit();
                    } catch (Exception ex) {
                        // Any exception while building or committing the transaction is reduced to
                        // a toast and a stack trace, leaving the list as it was.
                        Toast.makeText(getContext(), "Unable to Process...", Toast.LENGTH_LONG).show();
                        ex.printStackTrace();
                    }
                }
            });
            holder.transferRegButton.setOnClickListener(new TransferRegClickListener(retailer));

            holder.transferDmtButton.setOnClickListener(new TransferDmtClickListener(retailer));


            holder.transactionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The statement screen is configured through static fields, which must be
                        // set before the fragment is committed. Both member-id fields receive
                        // memberId, not the memberCode shown in the row.
                        StatementFragment.filterType = "0";
                        ReportParams.memberId = retailer.getMemberId();
                        ReportParams.memberIdFilter = retailer.getMemberId();
                        getParentFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).add(
                                R.id.content_frame, new StatementFragment(), "reportFragment").addToBackStack("reportFragment").commit();
                    } catch (Exception ex) {
                        Toast.makeText(getContext(), "Unable to Process...", Toast.LENGTH_LONG).show();
                        ex.printStackTrace();
                    }
                }
            });
            holder.resetPinButton.setOnClickListener(new ResetPinClickListener(retailer));

            // The Active and Inactive listeners also receive the holder, so they can restyle this
            // row right after confirmation without rebinding the list.
            holder.activeButton.setOnClickListener(new ActivateClickListener(retailer, holder));

            holder.inactiveButton.setOnClickListener(new DeactivateClickListener(retailer, holder));

            return convertView;
        }

        /**
         * Keeps the row's view references so findViewById runs once per inflated row rather than
         * on every bind.
         */
        class RetailerViewHolder {

            TextView nameView;
            TextView counterView;
            TextView mobileView;
            ImageView modifyButton;
            TextView modifyLabel;

            TextView balanceView;

            TextView balance2View;
            ImageView transactionButton;
            TextView transactionLabel;

            ImageView resetPinButton;
            TextView resetPinLabel;

            ImageView activeButton;
            TextView activeLabel;

            ImageView inactiveButton;
            TextView inactiveLabel;

            ImageView transferDmtButton;
            TextView transferDmtLabel;

            ImageView transferRegButton;
            TextView transferRegLabel;

            TextView memberIdView;
        }

        /**
         * Opens the amount dialog for a DMT-wallet transfer to this retailer. Confirmation goes
         * through showConfirmDialog with keyword TRA2, which transferBalance uses to charge the
         * session's DMT balance.
         */
        class TransferDmtClickListener implements View.OnClickListener {
            private final Retailer retailer;

            TransferDmtClickListener(Retailer retailer) {
                this.retailer = retailer;
            }

            @Override
            public void onClick(View v) {
                try {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());

                    LayoutInflater inflater = getLayoutInflater();
                    // Reuses the enter_password_layout dialog; its password field becomes a
                    // digits-only amount field below, and the Transfer button's text and title are
                    // replaced.
                    View dialogView = inflater.inflate(R.layout.enter_password_layout, null);
                    final TextView tvNotice = (TextView) dialogView.findViewById(R.id.tvNotice);
                    final TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
                    final TextView word = (TextView) dialogView.findViewById(R.id.tvWord);
                    final EditText etAmount = (EditText) dialogView.findViewById(R.id.etPassword);
                    final Button btnCancil = (Button) dialogView.findViewById(R.id.btnCancil);
                    final Button btnTransfer = (Button) dialogView.findViewById(R.id.btnPTransfer);
                    btnTransfer.setText("Transfer-DMT");
                    tvTitle.setText("DMT Balance Transfer");
                    tvNotice.setText("Are you sure to Transfer DMT Balance to " + retailer.getCompanyName());
                    // TYPE_CLASS_NUMBER limits entry to digits, so the confirm listener's
                    // Integer.parseInt sees a plain whole number.
                    etAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
                    etAmount.setTypeface(Typeface.DEFAULT_BOLD);
                    etAmount.setHint("Amount");

                    dialogBuilder.setView(dialogView);
                    final AlertDialog dlg = dialogBuilder.create();

                    // As the user types, the amount is echoed in words under the field.
                    etAmount.addTextChangedListener(new DmtAmountTextWatcher(etAmount, word));

                    // Pressing Done on the keyboard goes through the same checks as tapping
                    // Transfer.
                    etAmount.setOnEditorActionListener(new DmtAmountEditorActionListener(btnTransfer));

                    btnCancil.setOnClickListener(new DmtDialogCancelClickListener(dlg));

                    btnTransfer.setOnClickListener(new DmtTransferConfirmClickListener(etAmount, dlg));

                    // Touching outside does not close the dialog; Cancel, the back key or a
                    // confirm attempt that passes ValidationUtils.isValid does.
                    dlg.setCanceledOnTouchOutside(false);

                    dlg.show();
                } catch (Exception ex) {
                    // Any exception while building the dialog ends in a toast, and no dialog is
                    // shown.
                    Toast.makeText(getContext(), "Unable to Process...", Toast.LENGTH_LONG).show();
                    ex.printStackTrace();
                }
            }

            class DmtTransferConfirmClickListener implements View.OnClickListener {
                private final EditText etAmount;
                private final AlertDialog dlg;

                DmtTransferConfirmClickListener(EditText etAmount, AlertDialog dlg) {
                    this.etAmount = etAmount;
                    this.dlg = dlg;
                }

                @Override
                public void onClick(View v) {
                    // When ValidationUtils.isValid rejects the field, nothing else happens and the
                    // dialog stays open for correction.
                    if (ValidationUtils.isValid(etAmount)) {
                        final String amount = etAmount.getText().toString().trim();

                        // A digit string larger than Integer.MAX_VALUE makes parseInt throw
                        // NumberFormatException at this point.
                        int amountValue = Integer.parseInt(amount.trim());
                        // The check uses the DMT balance cached in the session, last set by
                        // loadRetailers or by a successful TRA2 transfer, not a fresh value from
                        // the server.
                        double currentBalance = Double.parseDouble(session.getDmtBalance());

                        // The balance is checked before the minimum. Example: with a cached 800.0,
                        // amount 300 passes the balance test but fails the 500 minimum, while
                        // amount 1000 fails the balance test and the toast reports 800.0.
                        if (currentBalance >= amountValue) {
                            if (amountValue >= 500) {
                                String confirmText = "Are your sure to Transfer of Rs " + String.valueOf(amountValue) + " to " + retailer.getCompanyName();
                                showConfirmDialog(confirmText, retailer.getMobile(), amount, retailer.getCompanyName(), "TRA2");
                            } else {
                                Toast.makeText(getActivity(), "Amount must be greater than or equal to 500", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "Balance is not enough, Current balance is " + currentBalance, Toast.LENGTH_LONG).show();
                        }

                        // The amount dialog closes after any checked attempt, pass or fail, so a
                        // rejected amount means opening it again. On a pass, the confirm dialog is
                        // already on screen.
                        dlg.dismiss();

                    }
                }
            }

            class DmtDialogCancelClickListener implements View.OnClickListener {
                private final AlertDialog dlg;

                DmtDialogCancelClickListener(AlertDialog dlg) {
                    this.dlg = dlg;
                }

                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            }

            class DmtAmountEditorActionListener implements TextView.OnEditorActionListener {
                private final Button btnTransfer;

                DmtAmountEditorActionListener(Button btnTransfer) {
                    this.btnTransfer = btnTransfer;
                }

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Returns false even after handling Done, so the editor's default Done
                    // handling still runs after the simulated click.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        btnTransfer.callOnClick();
                    }
                    return handled;
                }
            }

            class DmtAmountTextWatcher implements TextWatcher {
                private final EditText etAmount;
                private final TextView word;

                DmtAmountTextWatcher(EditText etAmount, TextView word) {
                    this.etAmount = etAmount;
                    this.word = word;
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Reads the field rather than s; both hold the same text here. An empty field
                    // clears the words line. Otherwise AmountToWords renders the amount, and if it
                    // throws, the line is cleared instead of the app crashing.
                    String amount = etAmount.getText().toString();

                    if (s.equals("") || s.length() < 1) {
                        word.setText("");
                    } else {
                        try {
                            word.setText(AmountToWords.convert(amount));
                            word.setTextColor(Color.parseColor("#0D29FB"));
                        } catch (Exception ex) {
                            word.setText("");
                        }

                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            }
        }

        /**
         * The same dialog as the DMT listener, for the regular wallet: it checks
         * session.getBalance and confirms with keyword TRA.
         */
        class TransferRegClickListener implements View.OnClickListener {
            private final Retailer retailer;

            TransferRegClickListener(Retailer retailer) {
                this.retailer = retailer;
            }

            @Override
            public void onClick(View v) {
                try {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());

                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.enter_password_layout, null);
                    final TextView tvNotice = (TextView) dialogView.findViewById(R.id.tvNotice);
                    final TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
                    final TextView word = (TextView) dialogView.findViewById(R.id.tvWord);
                    final EditText etAmount = (EditText) dialogView.findViewById(R.id.etPassword);
                    final Button btnCancil = (Button) dialogView.findViewById(R.id.btnCancil);
                    final Button btnTransfer = (Button) dialogView.findViewById(R.id.btnPTransfer);
                    btnTransfer.setText("Transfer-REG");
                    tvTitle.setText("Regular Balance Transfer");
                    tvNotice.setText("Are you sure to Transfer Balance to " + retailer.getCompanyName());
                    etAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
                    etAmount.setTypeface(Typeface.DEFAULT_BOLD);
                    etAmount.setHint("Amount");

                    dialogBuilder.setView(dialogView);
                    final AlertDialog dlg = dialogBuilder.create();

                    etAmount.addTextChangedListener(new AmountTextWatcher(etAmount, word));

                    etAmount.setOnEditorActionListener(new AmountEditorActionListener(btnTransfer));

                    btnCancil.setOnClickListener(new DialogCancelClickListener(dlg));

                    btnTransfer.setOnClickListener(new TransferConfirmClickListener(etAmount, dlg));

                    dlg.setCanceledOnTouchOutside(false);

                    dlg.show();
                } catch (Exception ex) {
                    Toast.makeText(getContext(), "Unable to Process...", Toast.LENGTH_LONG).show();
                    ex.printStackTrace();
                }
            }

            class TransferConfirmClickListener implements View.OnClickListener {
                private final EditText etAmount;
                private final AlertDialog dlg;

                TransferConfirmClickListener(EditText etAmount, AlertDialog dlg) {
                    this.etAmount = etAmount;
                    this.dlg = dlg;
                }

                @Override
                public void onClick(View v) {
                    if (ValidationUtils.isValid(etAmount)) {
                        final String amount = etAmount.getText().toString().trim();

                        int amountValue = Integer.parseInt(amount.trim());
                        // Reads the regular balance cached in the session; a successful TRA
                        // transfer subtracts from this value in transferBalance.
                        double currentBalance = Double.parseDouble(session.getBalance());

                        // Example: with a cached 2000.0, amount 500 passes both checks and opens
                        // the confirm dialog, amount 499 fails only the minimum, and amount 2500
                        // fails the balance test.
                        if (currentBalance >= amountValue) {
                            if (amountValue >= 500) {
                                String confirmText = "Are your sure to Transfer of Rs " + String.valueOf(amountValue) + " to " + retailer.getCompanyName();
                                showConfirmDialog(confirmText, retailer.getMobile(), amount, retailer.getCompanyName(), "TRA");
                            } else {
                                Toast.makeText(getActivity(), "Amount must be greater than or equal to 500", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "Balance is not enough, Current balance is " + currentBalance, Toast.LENGTH_LONG).show();
                        }

                        // As in the DMT flow, the dialog closes after every attempt that got past
                        // ValidationUtils.isValid.
                        dlg.dismiss();

                    }
                }
            }

            class DialogCancelClickListener implements View.OnClickListener {
                private final AlertDialog dlg;

                DialogCancelClickListener(AlertDialog dlg) {
                    this.dlg = dlg;
                }

                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            }

            class AmountEditorActionListener implements TextView.OnEditorActionListener {
                private final Button btnTransfer;

                AmountEditorActionListener(Button btnTransfer) {
                    this.btnTransfer = btnTransfer;
                }

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // The click runs synchronously, so the checks and any confirm dialog
                        // happen before this returns false to the editor.
                        btnTransfer.callOnClick();
                    }
                    return handled;
                }
            }

            class AmountTextWatcher implements TextWatcher {
                private final EditText etAmount;
                private final TextView word;

                AmountTextWatcher(EditText etAmount, TextView word) {
                    this.etAmount = etAmount;
                    this.word = word;
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String amount = etAmount.getText().toString();

                    // An empty field clears the words line; any text that AmountToWords cannot
                    // convert also clears it through the catch.
                    if (s.equals("") || s.length() < 1) {
                        word.setText("");
                    } else {
                        try {
                            word.setText(AmountToWords.convert(amount));
                            word.setTextColor(Color.parseColor("#0D29FB"));
                        } catch (Exception ex) {
                            word.setText("");
                        }

                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            }
        }

        /**
         * Asks for confirmation before calling resetPin. Cancel's listener is empty because the
         * AlertDialog closes itself when either button is pressed.
         */
        class ResetPinClickListener implements View.OnClickListener {
            private final Retailer retailer;

            ResetPinClickListener(Retailer retailer) {
                this.retailer = retailer;
            }

            @Override
            public void onClick(View v) {
                try {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                    alertDialog.setTitle("Please Confirm:");
                    alertDialog.setMessage("Are you sure want to Re-Genrate PIN/Password of " + retailer.getCompanyName());
                    alertDialog.setPositiveButton("Yes", new ResetPinConfirmListener());
                    alertDialog.setNegativeButton("Cancel", new ResetPinCancelListener());

                    AlertDialog alert = alertDialog.create();
                    alert.show();
                } catch (Exception ex) {
                    Toast.makeText(getContext(), "Unable to Process...", Toast.LENGTH_LONG).show();
                    ex.printStackTrace();
                }
            }

            class ResetPinConfirmListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Uses the mobile of the retailer captured when the row was bound.
                    resetPin(retailer.getMobile());
                }
            }

            class ResetPinCancelListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }
        }

        /**
         * Confirms and then sends the ACTIVE status change, restyling the bound row to its active
         * form.
         */
        class ActivateClickListener implements View.OnClickListener {
            private final Retailer retailer;
            private final RetailerViewHolder holder;

            ActivateClickListener(Retailer retailer, RetailerViewHolder holder) {
                this.retailer = retailer;
                this.holder = holder;
            }

            @Override
            public void onClick(View v) {
                try {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                    alertDialog.setTitle("Please Confirm:");
                    alertDialog.setMessage("Are you sure want to make Activate " + retailer.getCompanyName());
                    alertDialog.setPositiveButton("Yes", new ActivateConfirmListener());
                    alertDialog.setNegativeButton("Cancel", new ActivateCancelListener());

                    AlertDialog alert = alertDialog.create();
                    alert.show();
                } catch (Exception ex) {
                    Toast.makeText(getContext(), "Unable to Process...", Toast.LENGTH_LONG).show();
                    ex.printStackTrace();
                }
            }

            class ActivateConfirmListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The request is sent and the row is restyled at once, without waiting for the
                    // reply; the server's answer appears only in the dialog that refundBalance
                    // shows. Only the views change, so a later getView for this row restyles it
                    // from the status loaded from the server.
                    refundBalance(retailer.getMobile(), "ACTIVE");
                    holder.transactionButton.setVisibility(View.VISIBLE);
                    holder.transactionLabel.setVisibility(View.VISIBLE);
                    holder.resetPinButton.setVisibility(View.VISIBLE);
                    holder.resetPinLabel.setVisibility(View.VISIBLE);
                    holder.inactiveButton.setVisibility(View.VISIBLE);
                    holder.inactiveLabel.setVisibility(View.VISIBLE);
                    holder.balanceView.setTextColor(Color.BLACK);

                    holder.balanceView.setText(retailer.getBalance() + "");
                    // DMT transfer comes back only when wallet2 is allowed, matching the rule
                    // getView applies. Otherwise the second balance keeps the In-Active text set
                    // when the retailer was deactivated.
                    if (retailer.isAllowWallet2() == true) {
                        holder.transferDmtButton.setVisibility(View.VISIBLE);
                        holder.transferDmtLabel.setVisibility(View.VISIBLE);
                        holder.balance2View.setText(retailer.getBalance2() + "");
                        holder.balance2View.setTextColor(Color.BLACK);

                    }
                    holder.transferRegButton.setVisibility(View.VISIBLE);
                    holder.transferRegLabel.setVisibility(View.VISIBLE);
                    holder.activeButton.setVisibility(View.INVISIBLE);
                    holder.activeLabel.setVisibility(View.INVISIBLE);
                }
            }

            class ActivateCancelListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }
        }

        /**
         * Confirms and then sends the INACTIVE status change, restyling the bound row to match
         * getView's inactive branch.
         */
        class DeactivateClickListener implements View.OnClickListener {
            private final Retailer retailer;
            private final RetailerViewHolder holder;

            DeactivateClickListener(Retailer retailer, RetailerViewHolder holder) {
                this.retailer = retailer;
                this.holder = holder;
            }

            @Override
            public void onClick(View v) {
                try {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                    alertDialog.setTitle("Please Confirm:");
                    alertDialog.setMessage("Are you sure want to make Inactive " + retailer.getCompanyName());
                    alertDialog.setPositiveButton("Yes", new DeactivateConfirmListener());
                    alertDialog.setNegativeButton("Cancel", new DeactivateCancelListener());

                    AlertDialog alert = alertDialog.create();
                    alert.show();
                } catch (Exception ex) {
                    Toast.makeText(getContext(), "Unable to Process...", Toast.LENGTH_LONG).show();
                    ex.printStackTrace();
                }
            }

            class DeactivateConfirmListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {

                    // As with activation, the row switches to the inactive look right away and is
                    // not reverted if the server refuses; the reply is shown only in
                    // refundBalance's dialog.
                    refundBalance(retailer.getMobile(), "INACTIVE");
                    holder.balanceView.setText("In-Active");
                    holder.balance2View.setText("In-Active");
                    holder.transactionButton.setVisibility(View.INVISIBLE);
                    holder.transactionLabel.setVisibility(View.INVISIBLE);
                    holder.resetPinButton.setVisibility(View.INVISIBLE);
                    holder.resetPinLabel.setVisibility(View.INVISIBLE);
                    holder.inactiveButton.setVisibility(View.INVISIBLE);
                    holder.inactiveLabel.setVisibility(View.INVISIBLE);
                    holder.transferDmtButton.setVisibility(View.INVISIBLE);
                    holder.transferDmtLabel.setVisibility(View.INVISIBLE);
                    holder.transferRegButton.setVisibility(View.INVISIBLE);
                    holder.transferRegLabel.setVisibility(View.INVISIBLE);
                    holder.balance2View.setTextColor(Color.RED);
                    holder.balanceView.setTextColor(Color.RED);
                    holder.activeButton.setVisibility(View.VISIBLE);
                    holder.activeLabel.setVisibility(View.VISIBLE);
                    holder.balanceView.setText("In-Active");
                    holder.balance2View.setText("In-Active");
                    holder.balance2View.setTextColor(Color.RED);
                    holder.balanceView.setTextColor(Color.RED);
                }

            }

            class DeactivateCancelListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }
        }

    }

    /**
     * The retailer's mobile is sent as the mobile field. The keyword selects the wallet,
     * "TRA" or "TRA2". Nothing is sent unless Transfer is pressed.
     */
    public void showConfirmDialog(String message, final String mobile, final String amount, final String receiveCounter, final String keyword) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);

        builder.setTitle("Please Confirm");
        builder.setMessage(message)
                .setPositiveButton("Transfer", new DialogInterface.OnClickListener() {
                    // Only this button reaches transferBalance, using the mobile, amount and
                    // keyword captured as final parameters when the dialog was built.
                    public void onClick(DialogInterface dialog, int id) {
                        transferBalance(mobile, amount, keyword);
                    }
                })

                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });


        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Builds the view, wires search and add, fixes parentId and starts the first load, in that
     * order. The session must exist before parentId is read from it and before loadRetailers
     * posts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = (FrameLayout) inflater.inflate(
                R.layout.fragment_viewretailer_new, container, false);
        // The title is set on the activity's static toolbar each time this view is created.
        DashboardActivity.toolbar.setTitle("View Retailer");

        session = new SessionStore(getActivity());
        // Defaults to the logged-in member; the AppState check below may replace it before the
        // first load.
        parentId = session.getMemberId();
        retailerList = (ListView) rootView.findViewById(R.id.listRetailer);
        searchButton = (Button) rootView.findViewById(R.id.btnSearchSender);
        addButton = (Button) rootView.findViewById(R.id.fabAddSender);
        searchInput = (EditText) rootView.findViewById(R.id.etSenderNumber);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared so the register form gets an empty prefilled mobile, unlike the modify
                // button, which sets the retailer's mobile.
                RetailerRegisterFragment.prefilledMobile="";
                getParentFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).add(
                        R.id.content_frame, new RetailerRegisterFragment(), "createRetailerFragment").addToBackStack("createRetailerFragment").commit();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each search replaces the whole list with the reply for the current search text.
                loadRetailers();
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the soft keyboard reloads. Returning false leaves the editor's default
                // handling in place.
                if(actionId== EditorInfo.IME_ACTION_DONE){
                    loadRetailers();
                }
                return false;
            }
        });
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A hardware or soft Enter on key-down also reloads. Both paths return false, so
                // the key event continues to the field's own handling.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    loadRetailers();
                    return false;
                }
                return false;
            }
        });
        // A non-empty AppState.savedParentId, trimmed, replaces the member id, so ParentID posts
        // that value instead. This must come before the loadRetailers call below.
        if(AppState.savedParentId.length()>=1){
            parentId=AppState.savedParentId.trim();
        }
        loadRetailers();

        return rootView;
    }

    /**
     * Posts the token, parentId and search text to ViewRetailer and, on a good reply, replaces the
     * list's adapter and refreshes the session's regular and DMT balances.
     */
    public void loadRetailers() {
        // Both lists are replaced before the request is sent; until the reply arrives, the list
        // view keeps its old adapter and old rows.
        companyNames = new ArrayList<String>();
        retailers = new ArrayList<Retailer>();

        StringRequest request = new StringRequest(Request.Method.POST, session.getBaseUrl() + "ViewRetailer",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("appdev", response);
                        try {
                            // Expects a JSON object with a Table array. A reply without it, or any
                            // row missing one of the keys read below, throws JSONException, which
                            // skips the adapter and balance updates and leaves the previous rows
                            // on screen.
                            JSONObject jsonobject = new JSONObject(response.trim());
                            JSONArray jsonArray = jsonobject.getJSONArray("Table");


                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                Retailer retailer = new Retailer();
                                retailer.setName(object.getString("Name"));
                                retailer.setCompanyName(object.getString("CompanyName"));
                                retailer.setSerialNumber(object.getInt("SN"));
                                retailer.setMemberId(object.getString("member_id"));
                                retailer.setMobile(object.getString("MobileNo"));
                                retailer.setType(object.getString("Type"));
                                retailer.setStatus(object.getString("Status"));
                                // org.json's getDouble also accepts numeric strings, and
                                // getBoolean accepts the strings true and false in any case.
                                retailer.setBalance(object.getDouble("balance"));
                                retailer.setBalance2(object.getDouble("balance2"));
                                retailer.setMemberCode(object.getString("member_code"));
                                retailer.setAllowWallet2(object.getBoolean("allow_wallet2"));
                                retailers.add(retailer);
                                companyNames.add(object.getString("CompanyName").trim());
                            }


                            // An empty Table still gets a new, empty adapter, which clears the
                            // list.
                            RetailerAdapter adapter = new RetailerAdapter(getActivity(), retailers);
                            retailerList.setAdapter(adapter);

                            // The same reply object carries Table1 and Dmt_Balance, the
                            // distributor's balances, which refresh the cached session balances.
                            if (jsonobject.has("Table1")) {
                                String balance;
                                JSONArray table1 = jsonobject.getJSONArray("Table1");
                                // Each row of Table1 overwrites the cached regular balance, so the
                                // last row wins. Dmt_Balance is read from the top-level object on
                                // every pass, so if it is missing, the throw comes after the
                                // regular balance has already been stored.
                                for (int i = 0; i < table1.length(); i++) {
                                    JSONObject object = table1.getJSONObject(i);
                                    balance = object.getString("balance") + "";

                                    session.setBalance(balance);
                                    String dmtBalance = jsonobject.getString("Dmt_Balance") + "";
                                    session.setDmtBalance(dmtBalance);
                                }


                            }


                        } catch (JSONException e) {
                            // Parse failures are only logged; unlike the network errors below,
                            // they show no toast.
                            Log.d("appdev err", "" + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network and timeout failures show a short toast and leave the list and the
                // cached balances as they were.
                String errorMessage=ValidationUtils.getErrorMessage(error);
                Toast toast = Toast.makeText(getActivity(), errorMessage, 0);
                toast.show();
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", session.getToken());
                Log.d("appdev ParentID", "" + parentId);
                params.put("ParentID", parentId);
                // searchInput is read when Volley builds the body, and the trimmed text is posted
                // even when it is empty.
                params.put("SearchString", "" + searchInput.getText().toString().trim());
                return params;
            }
        };

        // No retries, so a slow search is not sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(AppConfig.timeoutMs, 0, 1.0f));

        Volley.newRequestQueue(getActivity()).add(request);
    }



}
