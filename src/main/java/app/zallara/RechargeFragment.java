/*
 * Runs the mobile-recharge screen. The user picks an operator from a spinner that is filled from
 * the server's reply, enters a customer number (typed, or taken from a phone contact) and an
 * amount, can ask the server for plans or offers, and confirms a recharge request. Every network
 * call is a Volley POST that carries the session token and member id. Replies are read either as
 * JSON arrays of Status/OutputData items, or as objects holding "Table" and "Table1" arrays. The
 * operators list and the operatorNames list share indexes with the spinner, and the transactions
 * list backs the recent-transaction list and its click handler. onCreateView must run first,
 * because it sets the context, session, handler and views that every request and callback uses,
 * and it then posts the first balance fetch and transaction load.
 */
package app.zallara;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talvedor.DashboardActivity;
import com.talvedor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dashboard.AmountToWords;
import app.dashboard.AppConfig;
import app.dashboard.DialogHelper;
import app.dashboard.SessionStore;
import app.dashboard.ValidationUtils;

public class RechargeFragment extends Fragment {
    /**
     * Static text built when a transaction row is tapped; the Share button of that row's dialog
     * reads it back from here, and it is shared across every instance of this fragment.
     */
    public static String transactionDetails = "";

    /**
     * Static value set to the tapped row's customer number in the row-click listener; this file
     * does not read it back.
     */
    public static String lastCustomerNo = "";


    /**
     * Layout inflated in onCreateView, searched for every widget below and returned as the
     * fragment's view.
     */
    LinearLayout rootLayout;



    /**
     * Its adapter is built from operatorNames in fetchBalance, so its selected position is also
     * the index into operators.
     */
    Spinner operatorSpinner;


    EditText mobileInput;
    EditText amountInput;
    Button rechargeButton;
    ImageView offerButton;
    ImageView planButton;
    ImageView contactButton;
    TextView amountWords;
    /**
     * Gives every request its token, member id and base URL, and holds the balances and settings
     * that the recharge check reads.
     */
    SessionStore session;

    /**
     * Shows the rows of the latest mini report through a TransactionAdapter built over the
     * transactions list.
     */
    ListView transactionList;

    //permisiion to read contact
    private ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
                // This launcher is registered as a field initializer, so it exists before the
                // fragment is created, as the activity-result API requires; the contract passes
                // true only when READ_CONTACTS has been granted.
                @Override
                public void onActivityResult(Boolean result) {
                    // On a grant it opens the same phone-number picker that pickContact opens, so
                    // the user does not have to tap the contact icon again.
                    if(result)
                    {
                        Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        // The URI grant flags let this app read the row that the picker returns.
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        contactPickerLauncher.launch(i);
                    }
                    else
                        Toast.makeText(context,"Permission Require to read PhoneBook",Toast.LENGTH_SHORT).show();

                }

            });



    //request to fetch contact
    ActivityResultLauncher<Intent> contactPickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Handles the picker's result: it looks up the picked phone row and writes its
                    // last ten characters into the mobile field.
                    Uri contactData;
                        // Only RESULT_OK is handled; a cancelled pick leaves the mobile field as
                        // it was.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            // The returned URI points at one Phone data row, and its last path
                            // segment is that row's _ID, which the query below matches against.
                            contactData = result.getData().getData();
                            String szPhone = "", szName ="" ;

                            //Query your content provider column fields
                            Cursor c = context.getContentResolver().query(Phone.CONTENT_URI,
                                    null, Phone._ID + "=?", new String[] {contactData.getLastPathSegment()}, null);

                            // An empty cursor skips the copy, so the mobile field stays unchanged,
                            // but the cursor is still closed below.
                            if (c.getCount() >= 1 && c.moveToFirst()) {
                                try {
                                    int phoneIdx = c.getColumnIndex(Phone.DATA1);
                                    int nameIdx = c.getColumnIndex(Phone.DISPLAY_NAME);
                                    // DATA1 of a Phone row holds the number as stored; spaces are
                                    // removed so that the length cut below counts only the
                                    // remaining characters.
                                    szPhone = c.getString(phoneIdx).trim().replaceAll(" ","");
                                    szName = c.getString(nameIdx);
                                    // keep only the last 10 digits of the number
                                    if(szPhone.length()>10)
                                    {
                                        // For example "0 98765 43210" becomes "09876543210", which
                                        // is 11 characters long, so the cut keeps "9876543210".
                                        szPhone=szPhone.substring(szPhone.length()-10);
                                    }
                                    Log.d("arlo",""+szName+" "+szPhone);

                                    // Setting the text fires the mobile TextWatcher, which clears
                                    // numberChecked, so the offer lookup on focus loss can run
                                    // again for the new number.
                                    mobileInput.setText(""+szPhone);

                                } catch (Exception e) {
                                }
                            }
                            // The cursor is closed whether or not a row was read.
                            c.close();


                        }




                }

            });

    /**
     * Becomes true when the focus-loss offer check starts, and goes back to false on every edit of
     * the mobile field and on selecting an available operator, so one number is not looked up
     * again each time focus moves.
     */
    boolean numberChecked =false;

    /**
     * Replaced whenever a mini report reply carries a "Table"; the row-click listener indexes it
     * by list position, so it must stay the same list the adapter shows.
     */
    ArrayList<Transaction> transactions;

    //transaction class to store transaction variables
    class Transaction
    {
        /**
         * The fields below are filled from the columns of one "Table" row in loadTransactions and
         * read by the adapter and the details dialog.
         */
        String date;
        String customerNo;
        String operator;
        String opTid;
        String status;
        String response;
        String channel;
        String amount;
        /**
         * Taken from the TID column with getInt, so a non-numeric value aborts parsing of the
         * whole reply.
         */
        int tid;
        int sn;

        public String getAmount() {
            return amount;
        }

        public String getChannel() {
            return channel;
        }

        public String getDate() {
            return date;
        }

        public String getOperator() {
            return operator;
        }

        public String getResponse() {
            return response;
        }

        public String getStatus() {
            return status;
        }

        public String getCustomerNo() {return customerNo;}

        public int getTid() {
            return tid;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setOpTid(String opId) {
            this.opTid = opId;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        public void setResponse(String response) {
            this.response = response;
        }

        public void setSn(int sn) {
            this.sn = sn;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setCustomerNo(String customerNo) {
            this.customerNo = customerNo;
        }

        public void setTid(int tid) {
            this.tid = tid;
        }
    }
    ArrayList<String> operatorNames = new ArrayList<>();


    //store operator spinner items in a list
    class Operator
    {
        /**
         * Copied from the description column; it is also the spinner label, which the click
         * handlers compare against this value.
         */
        String operatorName;
        String keyword;
        /**
         * Taken from id_len; the number's length must be at least this value, and the bound is
         * inclusive.
         */
        int minDigits;
        /**
         * Taken from id_len2; the number's length must be at most this value, and the bound is
         * inclusive.
         */
        int maxDigits;
        /**
         * Taken from max_amt; the recharge click rejects amounts above this value, and equal
         * amounts pass.
         */
        int maxAmount;
        /**
         * Taken from min_amt; the recharge click rejects amounts below this value.
         */
        int minAmount;
        /**
         * A value of 1 means the operator is usable; any other value makes the recharge click stop
         * early and makes the spinner show a warning dialog.
         */
        int status;
        /**
         * Only rows whose keyword_type is 1 are turned into Operator objects, so this field is 1
         * for every stored operator.
         */
        int keywordType;
        int keywordGroup;
        /**
         * A value of 1 makes the recharge check use the Dmt balance and the DmtAllow setting
         * instead of the main balance.
         */
        int walletId;

        public int getStatus() {
            return status;
        }

        public String getOperatorName() {
            return operatorName;
        }

        public String getKeyword() {
            return keyword;
        }

        public int getMinDigits() {
            return minDigits;
        }

        public int getMaxDigits() {
            return maxDigits;
        }

        public int getMaxAmount() {
            return maxAmount;
        }

        public int getMinAmount() {
            return minAmount;
        }

        public int getWalletId() {
            return walletId;
        }

        public void setOperatorName(String operatorName) {
            this.operatorName = operatorName;
        }

        public void setKeywordGroup(int keywordGroup) {
            this.keywordGroup = keywordGroup;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public void setMinDigits(int minDigits) {
            this.minDigits = minDigits;
        }

        public void setMaxDigits(int maxDigits) {
            this.maxDigits = maxDigits;
        }

        public void setMaxAmount(int maxAmount) {
            this.maxAmount = maxAmount;
        }

        public void setMinAmount(int minAmount) {
            this.minAmount = minAmount;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setKeywordType(int keywordType) {
            this.keywordType = keywordType;
        }

        public void setWalletId(int walletId) {
            this.walletId = walletId;
        }
    }

    /**
     * Rebuilt together with operatorNames in fetchBalance, so index i in both lists describes the
     * same spinner entry.
     */
    ArrayList<Operator> operators = new ArrayList<>();
    /**
     * Set to the hosting activity in onCreateView; every toast, dialog and request queue in this
     * file uses it.
     */
    Context context;

    /**
     * Created in onCreateView on the thread that builds the view; it runs the first posts and the
     * delayed transaction polls.
     */
    private Handler handler;
    /**
     * Holds the last runnable posted in onCreateView, so that onDestroyView can remove it if it
     * has not yet run.
     */
    private Runnable pendingTask;

    /**
     * Static count of mini report loads; each loadTransactions call adds one, the recharge click
     * resets it to 0, and polling stops once it reaches 5.
     */
    public static int refreshCount =0;

    /**
     * Posted with a 10-second delay while the newest transaction still reads "Process", and
     * removed in onDestroyView.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            loadTransactions();
        }
    };


    //get plan from server and display in dialog
    private void fetchPlans(final String keyword) {
        // The dialog can be cancelled by the user without stopping the request; both the reply
        // callback and the error callback dismiss it.
        final ProgressDialog progressDialog = new ProgressDialog(context, R.style.CustomAlertDialog);
        progressDialog.setTitle("Getting Plan... ");
        progressDialog.setMessage("Please Wait...");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();

        // The plan endpoint uses AppConfig.baseUrl, while the balance and report calls use the
        // session's base URL.
        final String url= AppConfig.baseUrl +"OperatorPlan" ;
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
               progressDialog.dismiss();
                Log.d("arlo recharge",""+response );
                try {

                    // The reply must be a JSON array whose items each hold Status and OutputData;
                    // anything else is caught as a JSONException and only logged.
                    JSONArray jsonArray = new JSONArray(response.trim());

                    for (int m = 0; m< jsonArray.length(); m++) {
                        JSONObject item = jsonArray.getJSONObject(m);
                        // The Status comparison ignores case, so "true" and "TRUE" both count as
                        // success.
                        if(item.getString("Status").equalsIgnoreCase("True"))
                        {
                            Toast.makeText(context,"Success",Toast.LENGTH_LONG).show();

                            // OutputData is handed to DialogHelper.save under a title made from
                            // the keyword, so keyword "XY" gives "XY-Plan".
                            DialogHelper.save(context,keyword+"-Plan",""+item.getString("OutputData"));
                        }
                        else
                        {
                            Toast.makeText(context,"Unavailable",Toast.LENGTH_LONG).show();
                            DialogHelper.showDialog(context,"Unavailable",""+item.getString("OutputData"));
                        }

                    }

                } catch (JSONException e) {
                    progressDialog.dismiss();
                    Log.d("arlo err",""+e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                // ValidationUtils turns the Volley error into the text shown in the toast.
                String msg = ValidationUtils.getErrorMessage(error);
                Toast.makeText(context,msg, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // These entries are sent as the POST form body.
                Map<String, String> map = new HashMap<>();

                map.put("uniqueToken", session.getUniqueToken());
                map.put("MemberID", session.getMemberId());
                map.put("Keyword", keyword);

                return map;
            }

        };

        // The timeout comes from AppConfig, with zero retries and a backoff multiplier of 1.0, so
        // a timed-out plan query is not sent again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfig.timeoutMs, 0, 1.0F));
        // Each call builds a new request queue, here from getActivity() rather than the stored
        // context.
        Volley.newRequestQueue(getActivity()).add(stringRequest);

    }

    //check mobile number for offers
    private void fetchOffers(final String keyword, final String mobile) {
        // Same dialog pattern as fetchPlans: it can be cancelled, and it is dismissed in both the
        // reply and error callbacks.
        final ProgressDialog progressDialog = new ProgressDialog(context, R.style.CustomAlertDialog);
        progressDialog.setTitle("Getting Offers.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();
        // Unlike the plan call, the offer query also sends the customer number.
        final String url= AppConfig.baseUrl +"RechargeOffer" ;
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.d("arlo recharge",""+response );
                try {

                    JSONArray jsonArray = new JSONArray(response.trim());

                    for (int m = 0; m< jsonArray.length(); m++) {
                        JSONObject item = jsonArray.getJSONObject(m);

                        if(item.getString("Status").equalsIgnoreCase("True"))
                        {
                            // The title combines the keyword and number, so keyword "XY" and
                            // number "9876543210" give "Offers:-XY:-9876543210".
                            DialogHelper.save(context,"Offers:-"+keyword+":-"+mobile,""+item.getString("OutputData"));

                        }
                        else
                        {
                            Toast.makeText(context,"Unavailable",Toast.LENGTH_LONG).show();
                            DialogHelper.showDialog(context,"Unavailable",""+item.getString("OutputData"));
                        }

                    }

                } catch (JSONException e) {
                    progressDialog.dismiss();
                    Log.d("arlo err",""+e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                String msg = ValidationUtils.getErrorMessage(error);
                Toast.makeText(context,msg, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();

                map.put("uniqueToken", session.getUniqueToken());
                map.put("MemberID", session.getMemberId());
                map.put("Keyword", keyword);
                map.put("CustomerMobile", mobile);
                return map;
            }

        };
        // Zero retries, so a timed-out offer query is not repeated.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfig.timeoutMs, 0, 1.0F));
        Volley.newRequestQueue(context).add(stringRequest);


    }

    //requesr for recharge to server after confirmation
    private void recharge(final String keyword,final String mobile,final String amount) {
        // The dialog can be cancelled, but the recharge request keeps running; only the callbacks
        // below dismiss it on their own.
        final ProgressDialog progressDialog = new ProgressDialog(context, R.style.CustomAlertDialog);
        progressDialog.setTitle("Processing.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();

        // Called only from the Confirm button of the dialog built in the recharge click handler.
        final String url= AppConfig.baseUrl +"Recharge" ;

        Request<String> stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.d("arlo recharge",""+response );
                try {

                    // Each item of the reply array gets its own success dialog or failure dialog.
                    JSONArray jsonArray = new JSONArray(response.trim());

                    for (int m = 0; m< jsonArray.length(); m++) {
                        JSONObject item = jsonArray.getJSONObject(m);
                        // On success the server's OutputData becomes the message of a dialog that
                        // offers another recharge.
                        if(item.getString("Status").equalsIgnoreCase("True")) {


                            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);

                            builder.setTitle("Another Recharge");
                            builder.setMessage("" + item.getString("OutputData"));
                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Yes keeps the number and operator and clears only the
                                    // amount, then reloads the report for the next recharge.
                                    amountInput.setText("");
                                    loadTransactions();

                                }
                            });
                            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // No clears both fields, so the next recharge starts from an
                                    // empty form.
                                    mobileInput.setText("");
                                    amountInput.setText("");

                                }
                            });
                            builder.create().show();


                        }
                        else
                        {
                            // On failure the server's OutputData is shown in a dialog titled
                            // "Fail".
                            DialogHelper.showDialog(context,"Fail",""+item.getString("OutputData"));
                        }

                    }

                } catch (Exception e) {
                    progressDialog.dismiss();
                    Log.d("arlo err",""+e.getMessage());
                    Toast.makeText(context,"Fail "+e.getMessage(),Toast.LENGTH_LONG).show();
                }
                // Runs after the try/catch, so the report reloads after any reply, whether it
                // succeeded, failed or could not be parsed.
                loadTransactions();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                String msg = ValidationUtils.getErrorMessage(error);
                Toast.makeText(context,msg, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("uniqueToken", session.getUniqueToken());
                map.put("MemberID", session.getMemberId());
                map.put("Keyword", keyword);
                map.put("CustomerMobile", mobile);
                map.put("Amount", amount);
                return map;
            }

        };
        // Zero retries means Volley never resends a recharge that timed out, so one confirmation
        // sends the request only once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfig.timeoutMs, 0, 1.0F));
        Volley.newRequestQueue(context).add(stringRequest);
    }


    //request for operator udder view
    private void fetchBalance() {

        // Despite the method name, this call loads the operator list as well as the balances.
        final String url = session.getBaseUrl() +"BalanceEnquiry" ;

        Request<String> stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("arlo","serverreqURL:"+AppConfig.baseUrl);

                Log.d("arlo",response);
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // A "Table" array rebuilds both operator lists from scratch, which keeps their
                    // indexes aligned with the new spinner adapter.
                    if (jsonObject.has("Table")) {
                        operators = new ArrayList<>();
                        operatorNames = new ArrayList<>();

                        JSONArray jsonArray = jsonObject.getJSONArray("Table");


                        for (int m = 0; m< jsonArray.length(); m++) {
                            JSONObject item = jsonArray.getJSONObject(m);
                            // Rows whose keyword_type is not 1 are skipped and never reach the
                            // spinner.
                            if(item.getInt("keyword_type")==1)
                            {
                                Operator operator = new Operator();

                                operator.setKeyword(item.getString("keyword") );
                                operator.setOperatorName(item.getString("description"));
                                // id_len and id_len2 become the inclusive digit bounds that the
                                // offer and recharge checks use.
                                operator.setMinDigits(item.getInt("id_len") );
                                operator.setMaxDigits(item.getInt("id_len2") );
                                operator.setMinAmount(item.getInt("min_amt") );
                                operator.setMaxAmount(item.getInt("max_amt") );
                                operator.setKeywordGroup(item.getInt("keyword_group") );
                                operator.setKeywordType(item.getInt("keyword_type"));
                                operator.setStatus(item.getInt("status"));
                                operator.setWalletId(item.getInt("wallet_id") );
                                operators.add(operator);
                                operatorNames.add(item.getString("description"));

                            }


                        }
                        // The adapter is built from operatorNames, so spinner position i matches
                        // operators.get(i).
                        operatorSpinner.setAdapter(new ArrayAdapter<String>(context, R.layout.tv, operatorNames));


                    }

                    // Only Dmt_Balance is written to the session from this reply; the main balance
                    // is stored by loadTransactions.
                    if (jsonObject.has("Table1")) {
                        String balance;
                        JSONArray jsonArray = jsonObject.getJSONArray("Table1");
                        for (int m = 0; m < jsonArray.length(); m++) {
                            JSONObject item = jsonArray.getJSONObject(m);

                            balance = item.getString("balance");
                            balance = ""+item.getString("Dmt_Balance");
                            session.setDmtBalance(balance);
                        }
                    }

                } catch (JSONException e) {
                    Log.d("arlo err",""+e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            // Errors are ignored, so the spinner keeps whatever adapter it had before.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // Unlike the other calls, this request also sends the imei and type values from
                // the session.
                map.put("imei", session.getImei());
                map.put("uniqueToken", session.getUniqueToken());
                map.put("MemberID", session.getMemberId());
                map.put("type", session.getType());

                return map;
            }

        };
        // Zero retries, with the timeout taken from AppConfig.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfig.timeoutMs, 0, 1.0F));
        Volley.newRequestQueue(context).add(stringRequest);
    }
    /**
     * Binds each Transaction to a minitransaction row, reuses recycled rows through a view holder,
     * and colours each row by its status text.
     */
    public class TransactionAdapter extends BaseAdapter {
        Context context;
        ArrayList<Transaction> items;
        private LayoutInflater inflater = null;

        /**
         * Keeps a reference to the given list; the list is not copied.
         */
        public TransactionAdapter(Context context, ArrayList<Transaction> items ) {
            this.context = context;
            this.items = items;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than a Transaction; the click listener reads the
            // transactions list directly instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TransactionViewHolder viewHolder;
            View vi = convertView;
            final Transaction item = items.get(position);

            // A new row is inflated only when no recycled view is given, and its looked-up views
            // are cached in the tag for reuse.
            if (convertView == null) {
                viewHolder = new TransactionViewHolder();

                // The row is inflated with a null parent.
                vi = inflater.inflate(R.layout.minitransaction, null);

                viewHolder.nameView = vi.findViewById(R.id.tvName);
                viewHolder.operatorView = vi.findViewById(R.id.tvOperator);
                viewHolder.amountView = vi.findViewById(R.id.tvCost);
                viewHolder.dateView = vi.findViewById(R.id.tvDate);
                viewHolder.statusView = vi.findViewById(R.id.tvStatus);
                viewHolder.tidView = vi.findViewById(R.id.tvTid);
                viewHolder.responseView = vi.findViewById(R.id.tvResp);
                vi.setTag(viewHolder);

            }
            else
                viewHolder = (TransactionViewHolder) convertView.getTag();


            // Every text is set on each call, because a recycled row still shows the values of the
            // row it last displayed.
            viewHolder.nameView.setText(item.getCustomerNo());
            viewHolder.operatorView.setText(item.getOperator());
            viewHolder.amountView.setText(item.getAmount());
            viewHolder.dateView.setText(item.getDate());
            viewHolder.statusView.setText(item.getStatus());
            viewHolder.tidView.setText(""+item.getTid());
            viewHolder.responseView.setText(""+item.getResponse());
            // The three status checks run in order, and later ones override the colours set by
            // earlier ones; for example "In Process" first gets red text, then primary-dark text
            // and a yellow background.
            if(item.getStatus().equalsIgnoreCase("Success"))
                viewHolder.statusView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            else
                vi.setBackgroundColor(getResources().getColor(R.color.trans));
            if(!item.getStatus().equalsIgnoreCase("Success"))
            {
                vi.setBackgroundColor(getResources().getColor(R.color.rose));
                viewHolder.statusView.setTextColor(Color.RED);

            }
            else vi.setBackgroundColor(getResources().getColor(R.color.trans));
            // Unlike the case-insensitive Success checks above, this check is a case-sensitive
            // substring match on "Process".
            if(item.getStatus().contains("Process"))
            {
                viewHolder.statusView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                vi.setBackgroundColor(getResources().getColor(R.color.yellow));
            }
            else vi.setBackgroundColor(getResources().getColor(R.color.trans));


            return vi;
        }

    }
    /**
     * Holds the views found in one row, so getView does not search the layout again when the row
     * is reused.
     */
    static class TransactionViewHolder {
        TextView nameView,operatorView;
        TextView statusView,amountView,tidView,responseView;
        TextView dateView;
    }
    //getting recent transactions from server
    private void loadTransactions() {

        // The count rises before the request is sent; the reply handler compares it against 5 to
        // decide whether to poll again.
        refreshCount++;
        Log.d("arlo RefCount  ",String.valueOf(refreshCount));

        // The report endpoint uses the session's base URL and sends WalletID "0".
        String transUrl = session.getBaseUrl()+"MiniReport";

        StringRequest stringRequest=new StringRequest(Request.Method.POST, transUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("arlo trans",response);
                // A plain-text "False or No Data" marker is checked before any JSON parsing, so
                // that reply leaves the list and balances as they were.
                if(response.contains("False or No Data"))
                {
                    Toast.makeText(context,"No Transaction Today",Toast.LENGTH_LONG).show();

                }
                else
                {
                    try {

                        final JSONObject jsonObject = new JSONObject(response);
                        // A missing "Table" skips the list update, but "Table1" is still read
                        // below.
                        if (jsonObject.has("Table")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("Table");

                            // Replaced when the reply's rows arrive. The adapter is built on this
                            // same list object, and the item click listener indexes it by row
                            // position.
                            transactions = new ArrayList<>();
                            // Each row becomes one Transaction; the values read with getInt throw
                            // a JSONException when the column is not numeric.
                            for (int m = 0; m < jsonArray.length(); m++) {
                                JSONObject item = jsonArray.getJSONObject(m);
                                Transaction t = new Transaction();
                                t.setDate(item.getString("Date"));
                                t.setOperator(item.getString("Operator"));
                                t.setCustomerNo("" + item.getString("Subscriber"));
                                t.setOpTid("" + item.getString("op_tid"));
                                t.setStatus("" + item.getString("Status"));
                                t.setResponse("" + item.getString("resp_msg"));
                                t.setChannel("" + item.getString("Channel"));
                                t.setSn(item.getInt("SN"));
                                t.setTid(item.getInt("TID"));
                                t.setAmount("" + item.getString("recharge_amount"));
                                transactions.add(t);
                            }
                            TransactionAdapter transactionAdapter;
                            transactionAdapter = new TransactionAdapter(context, transactions);
                            // The adapter is set only while a context exists.
                            if(context!=null)
                                transactionList.setAdapter(transactionAdapter);

                            // poll again while the latest transaction is still in process
                            if (jsonArray.getJSONObject(0).getString("Status").contains("Process")) {
                                // Row 0 is treated as the newest entry. For example, a recharge
                                // resets the count to 0, the load after its reply makes it 1, and
                                // polls follow at 2, 3, 4 and 5; the fifth posts nothing, so there
                                // are at most four delayed reloads if no other load runs in
                                // between.
                                if(refreshCount < 5)
                                {
                                    Log.d("arlo trans status ",""+jsonArray.getJSONObject(0).getString("Status"));
                                    // The delay is 10000 ms; an empty "Table" throws a
                                    // JSONException at the getJSONObject(0) check above, which is
                                    // caught below and skips "Table1".
                                    handler.postDelayed(refreshTask,10000);

                                }
                            }
                        }

                        // Both balances are saved to the session here, and the recharge click
                        // later reads them back.
                        if (jsonObject.has("Table1")) {
                            String balance;
                            JSONArray jsonArray = jsonObject.getJSONArray("Table1");
                            for (int m = 0; m < jsonArray.length(); m++) {
                                JSONObject item = jsonArray.getJSONObject(m);
                                balance = ""+item.getString("balance");
                                session.setBalance(balance);
                                balance = ""+item.getString("Dmt_Balance");
                                session.setDmtBalance(balance);
                            }
                        }

                    } catch (JSONException e) {
                        Log.d("arlo err",""+e.getMessage());
                    }
                }

            }},
                new Response.ErrorListener() {
                    // Network errors are ignored, so the list keeps showing its last contents.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }

                }

        ){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();

                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("WalletID", "0");
                return params;
            }
        };
        // No retry policy is set, so this request uses Volley's default.
        Volley.newRequestQueue(context).add(stringRequest);


    }
    /**
     * A wrapper that onCreateView posts to the handler as a method reference.
     */
    private  void refreshBalance()
    {
        fetchBalance();
    }
    /**
     * A wrapper that onCreateView posts to the handler right after the balance fetch.
     */
    private  void refreshTransactions()
    {
        loadTransactions();
    }

    //for tranction detail click display a dialog and show details with sahre option
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot set to false, because the fragment manager attaches the
        // returned view itself.
        rootLayout = (LinearLayout) inflater.inflate(R.layout.rechargemobile, container, false);

        // Sets the title through the toolbar held as a static field on DashboardActivity.
        DashboardActivity.toolbar.setTitle("Mobile Recharge");
        handler = new Handler();
        FragmentActivity activity = getActivity();
        // Every request and dialog in this file uses this activity as its context.
        context = activity;
        session = new SessionStore(activity);
        operatorSpinner = rootLayout.findViewById(R.id.spRecharge);
        mobileInput = rootLayout.findViewById(R.id.etMobile);
        amountInput = rootLayout.findViewById(R.id.etAmount);
        rechargeButton =  rootLayout.findViewById(R.id.btnRecharge);
        contactButton =  rootLayout.findViewById(R.id.ivContact);
        offerButton =  rootLayout.findViewById(R.id.btnOffer);
        planButton =  rootLayout.findViewById(R.id.btnPlan);
        transactionList = (ListView)rootLayout.findViewById(R.id.listTrans);
        amountWords = (TextView)rootLayout.findViewById(R.id.tvWord);


        // The position comes from the ListView and matches the transactions list the adapter was
        // built on.
        transactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Transaction t = transactions.get(position);
                RechargeFragment.lastCustomerNo = t.getCustomerNo();
                // Lines are joined with CRLF; the same text is shown in the dialog and later
                // shared.
                transactionDetails = "Status :"+t.getStatus()+"\r\nTID : "+t.getTid()+"\r\nDate : "+t.getDate()+"\r\nOperator :"+t.getOperator()+"\r\nCust No :"+t.getCustomerNo()+"\r\nAmount :"+t.getAmount()+"\r\nChannel :"+t.getChannel()+"\r\n\r\nReply :"+t.getResponse()+"\r\n";


                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);

                builder.setTitle("Transaction Details");
                builder.setMessage(""+transactionDetails);
                // Share is placed on the negative button and sends the static transactionDetails
                // text through DialogHelper.share.
                builder.setNegativeButton("Share", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DialogHelper.share(getContext(),"Share to...",transactionDetails);

                    }
                });
                // Close has no action of its own; dialog buttons dismiss the dialog by default.
                builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();

            }
        });



        // The keyboard's Done key on the amount field runs the same handler as the Recharge
        // button.
        amountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE)
                    rechargeButton.callOnClick();
                // Returning false leaves the key event unconsumed, so the keyboard's default Done
                // handling still runs.
                return false;
            }
        });

        // When the mobile field loses focus with a valid number and an operator selected, offers
        // for that number are fetched once.
        mobileInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus && !numberChecked)
                {
                    boolean valid = true;
                    // The flag is set before validation, so an invalid number is not checked again
                    // until the text or the operator changes.
                    numberChecked = true;


                        // A negative position means the spinner has no selection, for example
                        // before the operator list arrives.
                        if(!isMobileValid() || operatorSpinner.getSelectedItemPosition()<0)
                            valid = false;

                        if(valid)
                        {

                            final String mobile = mobileInput.getText().toString().trim();

                            int position = operatorSpinner.getSelectedItemPosition();

                            String operatorName = operatorSpinner.getSelectedItem().toString();


                            Operator operator = operators.get(position);
                            String keyword ="";

                            // The name stored at that index must equal the spinner label; on a
                            // mismatch the keyword stays empty and a toast is shown.
                            if(operator.getOperatorName().equals(operatorName))
                            {
                                keyword =operator.getKeyword().trim();
                            }

                            else
                            {
                                Toast.makeText(context,"Service provider key does not matched",Toast.LENGTH_LONG).show();
                            }


                            // Both digit bounds are inclusive; with a minimum and maximum of 10,
                            // "98765" (length 5) is rejected and "9876543210" passes.
                            if(operator.getMinDigits()>mobile.length() || operator.getMaxDigits()<mobile.length())
                            {
                                mobileInput.setError("Check Customer No Min"+operator.getMinDigits()+" Digit and Maximum "+operator.getMaxDigits()+" Digit");
                                Toast.makeText(context,"Check Customer No Min"+operator.getMinDigits()+" Digit and Maximum "+operator.getMaxDigits()+" Digit",Toast.LENGTH_LONG).show();
                                valid = false;
                            }
                            if (valid)
                                fetchOffers(keyword,mobile);

                        }
                }
            }
        });


        // Any edit of the number clears numberChecked, so the next loss of focus checks the number
        // again.
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                numberChecked = false;

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = amountInput.getText().toString();
                try
                {
                    // An empty field clears the words line instead of calling the converter.
                    if(s.equals("") || s.length()<1)
                    {
                        amountWords.setText("");
                    }
                    else {
                        // Whatever AmountToWords.convert throws is caught below and clears the
                        // words line.
                        amountWords.setText(AmountToWords.convert(str));
                        amountWords.setTextColor(Color.parseColor("#0D29FB"));
                    }
                }catch (Exception e)
                {
                    amountWords.setText("");
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The plan query needs only an operator, not a valid customer number.
        planButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int position = operatorSpinner.getSelectedItemPosition();

                // A position of -1 means nothing is selected, and then nothing is requested.
                if(position>=0)
                {
                final String mobile = mobileInput.getText().toString().trim();

                String operatorName = operatorSpinner.getSelectedItem().toString();

                Operator operator = operators.get(position);
                String keyword ="";

                if(operator.getOperatorName().equals(operatorName))
                {
                    keyword =operator.getKeyword().trim();
                    fetchPlans(keyword);


                }

                else
                {
                    Toast.makeText(context,"Service provider key does not matched",Toast.LENGTH_LONG).show();
                }

                }

            }
        });

        // Repeats the focus-loss checks on demand, but ignores numberChecked, so every tap sends a
        // new offer query.
        offerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean valid = true;

                if(!isMobileValid() || operatorSpinner.getSelectedItemPosition()<0)
                    valid = false;

                if(valid)
                {

                    final String mobile = mobileInput.getText().toString().trim();

                    int position = operatorSpinner.getSelectedItemPosition();
                    String operatorName = operatorSpinner.getSelectedItem().toString();

                    Operator operator = operators.get(position);
                    String keyword ="";

                    if(operator.getOperatorName().equals(operatorName))
                    {

                        keyword =operator.getKeyword().trim();

                    }

                    else
                    {

                        Toast.makeText(context,"Service provider key does not matched",Toast.LENGTH_LONG).show();
                    }


                    if(operator.getMinDigits()>mobile.length() || operator.getMaxDigits()<mobile.length())
                    {
                        mobileInput.setError("Check Customer No Min"+operator.getMinDigits()+" Digit and Maximum "+operator.getMaxDigits()+" Digit");
                        Toast.makeText(context,"Check Customer No Min"+operator.getMinDigits()+" Digit and Maximum "+operator.getMaxDigits()+" Digit",Toast.LENGTH_LONG).show();
                        valid = false;
                    }
                    if (valid)
                        fetchOffers(keyword,mobile);
                 }
            }


        });


        rechargeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The amount must pass ValidationUtils and an operator must be selected before any
                // other check runs.
                if( isAmountValid() && operatorSpinner.getSelectedItemPosition()>=0)
                {
                    // Resetting the static count gives the report polls after this recharge their
                    // full budget of five loads.
                    refreshCount =0;
                    boolean valid = true;

                    final String mobile = mobileInput.getText().toString().trim();

                    final String amount = amountInput.getText().toString().trim();
                    // The amount is parsed as a whole number for the range and balance
                    // comparisons, while the trimmed text is what gets sent.
                    final int amountValue = Integer.parseInt(amountInput.getText().toString().trim());

                    int position = operatorSpinner.getSelectedItemPosition();
                    String operatorName = operatorSpinner.getSelectedItem().toString();

                    Operator operator = operators.get(position);

                    int status = operator.getStatus();

                    String opName =operator.getOperatorName();
                    // An unavailable operator stops the handler here, before any other message is
                    // shown.
                    if(status!=1)
                    {
                        Toast.makeText(context,"Temporary Operator Problem In \r\n"+opName+" Please try after sometime.",Toast.LENGTH_LONG).show();
                        return;
                    }
                    String operatorKey ="";

                    if(operator.getOperatorName().equals(operatorName))
                    {
                        operatorKey = operator.getKeyword().trim();

                    }
                    else
                    {
                        valid = false;
                        Toast.makeText(context,"Service provider key does not matched",Toast.LENGTH_LONG).show();
                    }

                    // Both amount bounds are inclusive; with a minimum of 10 and a maximum of
                    // 1000, 5 is rejected and 1000 passes.
                    if(operator.getMinAmount()>amountValue || operator.getMaxAmount()<amountValue)
                    {
                        amountInput.setError("Error minimum Amount "+operator.getMinAmount()+" and Maximum Amount "+operator.getMaxAmount());
                        Toast.makeText(context,"Error minimum Amount "+operator.getMinAmount()+" and Maximum Amount "+operator.getMaxAmount(),Toast.LENGTH_LONG).show();
                        valid = false;
                    }

                    // Every check below still runs after one fails, so several error messages can
                    // appear at once.
                    if(operator.getMinDigits()>mobile.length() || operator.getMaxDigits()<mobile.length())
                    {
                        mobileInput.setError("Check Customer No Min"+operator.getMinDigits()+" Digit and Maximum "+operator.getMaxDigits()+" Digit");
                        Toast.makeText(context,"Check Customer No Min"+operator.getMinDigits()+" Digit and Maximum "+operator.getMaxDigits()+" Digit",Toast.LENGTH_LONG).show();
                        valid = false;
                    }


                    // The balance is parsed from the session text that loadTransactions stored.
                    double balance  = Double.parseDouble(session.getBalance());

                    // wallet 1 is paid from the DMT balance
                    if(operator.getWalletId()==1)
                    {
                        // For wallet 1 the Dmt balance replaces the main balance before the funds
                        // comparison below.
                        balance = Double.parseDouble(session.getDmtBalance());

                        // Only the exact text "FALSE" blocks the request; any other setting value
                        // lets it continue.
                        if(session.getSetting("DmtAllow").equals("FALSE"))
                        {
                            Toast.makeText(context,"This service is not Active on your Account",Toast.LENGTH_LONG).show();
                            valid = false;
                        }
                    }


                    // For example, a balance of 99.5 against an amount of 100 sets the error and
                    // blocks the request.
                    if(balance<amountValue) {
                        amountInput.setError("insufficient funds to Recharge "+amountInput.getText());
                        valid = false;
                    }




                    if (valid)
                    {

                        // The confirmation shows the spinner label, the number and the amount text
                        // as they will be sent.
                        final String msg ="Operator : "+operatorName+"\nMobile : "+mobile+"\nAmount : "+amount;
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);

                        builder.setTitle("Make Decision");
                        builder.setMessage(msg);
                        // The keyword is copied into a final local because the anonymous click
                        // listener below can only capture final values.
                        final String finalOperatorKey = operatorKey;
                        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The recharge request is sent only after the user taps Confirm.
                                recharge(finalOperatorKey,mobile,amount);
                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.create().show();



                    }
                }
            }
        });
        // The two posts run in order after this method returns, first the balance fetch and then
        // the report load; afterwards pendingTask refers to the second one only.
        pendingTask = this::refreshBalance;
        handler.post(pendingTask);
        pendingTask = this::refreshTransactions;
        handler.post(pendingTask);

        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes operators, which fetchBalance keeps aligned with the
                // spinner's adapter.
                Operator operator = operators.get(position) ;
                int opStatus = operator.status;
                String opName = operator.operatorName;
                //temporary problem in operator
                if(opStatus!=1 && position!=0)
                {
                    DialogHelper.showDialog(getContext(),opName,"Temporary Operator Problem in "+opName+" Please try after sometime");

                }
                else numberChecked = false;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // When the selection is cleared, the mobile field is made focusable in touch mode.
                mobileInput.setFocusableInTouchMode(true);
            }
        });

        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickContact();
            }
        });

        return rootLayout;
    }

    @Override
    public void onDestroyView() {
        try {

            // Removing the pending task and the poll stops them from running after the view is
            // gone; the third call removes anything posted with the context as its token.
            handler.removeCallbacks(pendingTask);
            handler.removeCallbacks(refreshTask);
            handler.removeCallbacksAndMessages(context);
            super.onDestroyView();
        }
        catch (Exception e){}
    }

    private boolean isMobileValid() {
        // The check is delegated to ValidationUtils for the mobile field.
        return ValidationUtils.isValid(mobileInput);
    }

    private boolean isAmountValid() {
        // The check is delegated to ValidationUtils for the amount field.
        return ValidationUtils.isValid(amountInput);
    }

    /**
     * From Android M onward, READ_CONTACTS is a runtime permission; without it an explanation
     * dialog leads to the permission request, whose grant callback opens the picker. Earlier
     * versions open the picker at once.
     */
    public void pickContact()
    {
        Intent i;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)!= PackageManager.PERMISSION_GRANTED)
            {
                androidx.appcompat.app.AlertDialog.Builder alertBuilder = new androidx.appcompat.app.AlertDialog.Builder(context,R.style.CustomAlertDialog);
                alertBuilder.setTitle("Permission Require..");
                alertBuilder.setMessage("PhoneBook Permission Require to Access this feature");

                alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS);
                        // The launch result arrives in the permissionLauncher callback registered
                        // above.
                        permissionLauncher.launch(Manifest.permission.READ_CONTACTS);

                    }
                });

                // A null listener means the negative button only dismisses the dialog.
                alertBuilder.setNegativeButton("Cancil", null);
                androidx.appcompat.app.AlertDialog alert = alertBuilder.create();
                alert.show();
            }
            else
            {
                // With the permission already granted, the phone-number picker opens directly.
                i = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                contactPickerLauncher.launch(i);
            }
        }
        else
        {
            // Below Android M, permissions are granted at install time, so no check is needed
            // before opening the picker.
            i = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            contactPickerLauncher.launch(i);
        }
    }

}
