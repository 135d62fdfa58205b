/*
 * Shows the payment-method screen: four button/image pairs open the UPI, gateway and RazorPay
 * payment activities or a dispute fragment chosen by role, and a list shows the member's gateway
 * transactions. Each onResume fires two Volley POSTs. loadTransactions refills transactions,
 * rebuilds the TransactionAdapter and stores the balance in SessionStore, while loadWhatsAppNumber
 * replaces whatsAppNumber with the contact from AboutUs. Tapping a row copies it into the static
 * selection fields and opens a details dialog. Its Raise Dispute button, like each row's WhatsApp
 * icon, sends the details to that contact unless the status is Completed. Both dispute paths read
 * whatsAppNumber, so they use the default until the AboutUs reply arrives.
 */
package com.talvedor.Retailer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talvedor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dashboard.AppConfig;
import app.dashboard.SessionStore;
import app.zallara.ZallaRaFragment;
import app.retailer.ViewRetailerFragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class AddMoneyActivity extends AppCompatActivity {
    Button upiButton, gatewayButton,qrButton,disputeButton;
    ImageView upiImage, gatewayImage,qrImage,disputeImage;
    ListView transactionList;
    ArrayList<Transaction> transactions;
    /**
     * Public static, so the last tapped row's mobile and status outlive this instance and are
     * readable by other classes; every row tap overwrites them.
     */
    public static String selectedMobile = "";
    public static String selectedStatus = "";

    /**
     * Rebuilt from the tapped row on every click, then wrapped in a header and footer only when
     * Raise Dispute sends it, so the wrapping never builds up across taps.
     */
    public static String paymentDetails = "";
    /**
     * Created in onCreate; onResume always runs after it, so the requests that read token, member
     * ID and base URL from it find it set.
     */
    SessionStore sessionManager;
    /**
     * Either a bare number, sent to WhatsApp as a jid, or a value starting with "https", opened as
     * a link; kept until a successful AboutUs reply overwrites it.
     */
    String whatsAppNumber = "9000000000";

    /**
     * Fetches the contact from AboutUs and stores the first array element's WhatsApp field in
     * whatsAppNumber. A parse failure only prints the stack trace and a network error is ignored,
     * so in both cases the previous value stays.
     */
    private void loadWhatsAppNumber() {
        Request<String> stringReq = new StringRequest(Request.Method.POST, AppConfig.baseUrl + "AboutUs",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("alex", "response" + response);
                        try {
                            // The reply must be a JSON array; an empty array makes
                            // getJSONObject(0) throw, which lands in the catch and leaves
                            // whatsAppNumber unchanged.
                            JSONArray jsonArr = new JSONArray(response);

                            JSONObject jsonObj1 = jsonArr.getJSONObject(0);

                            whatsAppNumber = jsonObj1.getString("WhatsApp");

                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // No parameters, so the POST goes out with an empty body.
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

        };

        // Zero retries, so the backoff multiplier never applies and a timeout gives up after a
        // single AppConfig.requestTimeout attempt.
        stringReq.setRetryPolicy(new DefaultRetryPolicy(AppConfig.requestTimeout, 0, 1f));
        // A fresh request queue is created on every call, from the application context.
        Volley.newRequestQueue(getApplicationContext()).add(stringReq);
    }

    /**
     * Posts the session's token, member ID and retailer number to PgReport on the session's base
     * URL. On success the "Table" rows replace transactions and a new adapter is set, and "Table1"
     * supplies the balance saved in SessionStore.
     */
    private void loadTransactions() {
        Request<String> stringReq = new StringRequest(Request.Method.POST, sessionManager.getBaseUrl() + "PgReport",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("alex trans", response);
                        // An empty report comes back as this plain-text marker rather than JSON;
                        // checking first skips the parse, so the previous list and adapter stay on
                        // screen.
                        if (response.contains("False or No Data")) {
                            Toast.makeText(getApplicationContext(), "" + "Welcome to SamplePay", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {

                            JSONObject jsonObj = new JSONObject(response);

                            if (jsonObj.has("Table")) {
                                JSONArray jsonArr = jsonObj.getJSONArray("Table");
                                // A new list per response, handed to the adapter and read by the
                                // item-click handler, so position i in the list view indexes the
                                // same Transaction in both.
                                transactions = new ArrayList<>();

                                for (int i = 0; i < jsonArr.length(); i++
                                ) {
                                    JSONObject jsonObj1 = jsonArr.getJSONObject(i);
                                    Transaction tran = new Transaction();

                                    // Every key must be present; a missing one throws
                                    // JSONException, which jumps to the Fail toast before the new
                                    // adapter is set. SN is read as an int, the rest as strings,
                                    // so amounts stay text exactly as the server sent them.
                                    tran.setSn(jsonObj1.getInt("SN"));
                                    tran.setOrderId(jsonObj1.getString("OrderID"));
                                    tran.setTid(jsonObj1.getString("TID"));
                                    tran.setDate(jsonObj1.getString("Date"));
                                    tran.setTime(jsonObj1.getString("Time"));
                                    tran.setMobileNo(jsonObj1.getString("MobileNo"));
                                    tran.setCompanyName(jsonObj1.getString("CompanyName"));
                                    tran.setPersonName(jsonObj1.getString("PersonName"));
                                    tran.setAmount(jsonObj1.getString("Amount"));
                                    tran.setWallet(jsonObj1.getString("Wallet"));
                                    tran.setBankName(jsonObj1.getString("BankName"));
                                    tran.setRefDetails(jsonObj1.getString("RefDetails"));
                                    tran.setStatus(jsonObj1.getString("Status"));

                                    transactions.add(tran);
                                }
                                TransactionAdapter adapter = new TransactionAdapter(getApplicationContext(), transactions);
                                transactionList.setAdapter(adapter);

                            }
                            if (jsonObj.has("Table1")) {
                                JSONArray jsonArr = jsonObj.getJSONArray("Table1");

                                // Each row overwrites the stored balance, so the last row wins:
                                // rows with balance "100" then "250" leave "250" in SessionStore.
                                for (int j = 0; j < jsonArr.length(); j++) {
                                    JSONObject jsobj1 = jsonArr.getJSONObject(j);
                                    String b = "" + jsobj1.getString("balance");
                                    sessionManager.setBalance(b);
                                }
                            }
                        } catch (JSONException j) {

                            Log.d("alex err", "" + j.getMessage());
                            Toast.makeText(getApplicationContext(), "Fail " + j.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Shown for any Volley error, including a timeout after all retries; the
                        // list on screen is left as it was.
                        Toast.makeText(getApplicationContext(), "No payment Activity today", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", sessionManager.getUniqueToken());
                params.put("MemberID", sessionManager.getMemberId());
                params.put("RetailerNo", sessionManager.getRetailerNo());
                return params;
            }

        };

        // Up to 3 retries; with multiplier 1 Volley doubles the timeout each retry, so the
        // attempts wait T, 2T, 4T and 8T where T is AppConfig.requestTimeout.
        stringReq.setRetryPolicy(new DefaultRetryPolicy(AppConfig.requestTimeout, 3, 1f));
        // Queued with the activity as context, unlike loadWhatsAppNumber, which uses the
        // application context.
        Volley.newRequestQueue(this).add(stringReq);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money);
        getSupportActionBar().setTitle("Payment Method");
        upiButton = findViewById(R.id.btnUPI);
        gatewayButton = findViewById(R.id.btnGateway);
        qrButton=findViewById(R.id.btnQR);
        disputeButton=findViewById(R.id.btnDispute);
        upiImage = findViewById(R.id.imgUPI);
        qrImage = findViewById(R.id.imgQR);
        gatewayImage = findViewById(R.id.imgGateway);
        disputeImage=findViewById(R.id.imgDispute);
        transactionList = findViewById(R.id.listViewTransaction);
        sessionManager = new SessionStore(getApplicationContext());

        // The button and image of each pair start the same activity, so tapping either has the
        // same effect.
        upiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PayUPIActivity.class);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);
            }
        });

        upiImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PayUPIActivity.class);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);
            }
        });

        gatewayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PayUsingPgActivity.class);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);
            }
        });

        gatewayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PayUsingPgActivity.class);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);
            }
        });

        disputeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Distributors get a different dispute screen than retailers
                if (!sessionManager.getRole().toLowerCase().contains("distr")) {
                    // Roles without "distr" in any case, e.g. "Retailer", get ZallaRaFragment;
                    // roles containing it, e.g. "Distributor", get ViewRetailerFragment. The
                    // fragment is added over android.R.id.content, on top of this layout rather
                    // than replacing it.
                    getSupportFragmentManager().beginTransaction()
                            .add(android.R.id.content, new ZallaRaFragment())
                            .commit();
                } else {
                    getSupportFragmentManager().beginTransaction()
                            .add(android.R.id.content, new ViewRetailerFragment())
                            .commit();
                }

            }
        });

        disputeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same role test as the dispute button, so the two must change together.
                if (!sessionManager.getRole().toLowerCase().contains("distr")) {
                    getSupportFragmentManager().beginTransaction()
                            .add(android.R.id.content, new ZallaRaFragment())
                            .commit();
                } else {
                    getSupportFragmentManager().beginTransaction()
                            .add(android.R.id.content, new ViewRetailerFragment())
                            .commit();
                }
            }
        });

        // The QR pair opens PayUsingRazorPay.
        qrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PayUsingRazorPay.class);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);
            }
        });

        qrImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PayUsingRazorPay.class);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);
            }
        });

        transactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes transactions directly, which matches because the adapter was
                // built on that same list.
                Transaction trn = transactions.get(i);
                selectedMobile = trn.getMobileNo();
                selectedStatus = trn.getStatus();

                // Fields joined with CRLF, e.g. a pending row starts "Status :Pending\r\nOrderID :
                // …"; this text is both shown in the dialog and reused for the dispute message.
                paymentDetails = "Status :" + trn.getStatus()
                        + "\r\nOrderID : "+trn.getOrderId()
                        + "\r\nAmount :"+trn.getAmount()
                        + "\r\nWallet :"+trn.getWallet()
                        +"\r\nTID : "+trn.getTid()
                        + "\r\nDate : "+trn.getDate()
                        + "\r\nTime :"+trn.getTime()
                        + "\r\nMobile : "+trn.getMobileNo()
                        + "\r\nCompany : "+trn.getCompanyName()
                        + "\r\nRef :"+trn.getRefDetails()
                        +"\r\n";

                // Built on AddMoneyActivity.this rather than the application context, because a
                // dialog needs an activity window.
                AlertDialog.Builder builder = new AlertDialog.Builder(AddMoneyActivity.this, R.style.CustomAlertDialog);
                builder.setTitle("Payment Details");
                builder.setMessage("" + paymentDetails);

                builder.setPositiveButton("Raise Dispute",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Reads the static selectedStatus copied from the tapped row;
                                // "completed" in any letter case blocks the dispute with a toast.
                                if (selectedStatus.equalsIgnoreCase("Completed")) {
                                    Toast.makeText(getApplicationContext(), "Fund allready credited to your account...",
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    // The header and footer added here go out only on the WhatsApp
                                    // path; the Business fallback sends agentDetails instead.
                                    paymentDetails = "*Payment Details:*\r\n" + paymentDetails + "\r\n*This Payment Order is not credited in my account*";
                                    // A contact starting "https" is treated as a link and opened
                                    // with ACTION_VIEW; the payment text is not attached on this
                                    // path.
                                    if (whatsAppNumber.startsWith("https")) {
                                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(whatsAppNumber));
                                        PackageManager packageManager = getPackageManager();
                                        // MATCH_ALL lists every handler, not only defaults. With
                                        // two or more a chooser is shown, with exactly one it is
                                        // started directly, and with none resolveActivity returns
                                        // null and nothing happens.
                                        List<ResolveInfo> activities = packageManager.queryIntentActivities(i, PackageManager.MATCH_ALL);
                                        boolean isIntentSafe = activities.size() > 1;
                                        if (isIntentSafe) {
                                            // Create and start the chooser
                                            Intent chooserIntent = Intent.createChooser(i, "Browse With..");
                                            startActivity(chooserIntent);
                                        } else {
                                            if (i.resolveActivity(getPackageManager()) != null) {
                                                startActivity(i);
                                            }
                                        }
                                    } else {
                                        try {
                                            Intent sendIntent = new Intent("android.intent.action.SEND");
                                            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                            sendIntent.setType("text/plain");
                                            sendIntent.putExtra(Intent.EXTRA_TEXT, paymentDetails);
                                            sendIntent.putExtra("jid", "91" + whatsAppNumber + "@s.whatsapp.net");
                                            sendIntent.setPackage("com.whatsapp");
                                            startActivity(sendIntent);
                                        } catch (Exception e) {

                                            // Fall back to WhatsApp Business
                                            try {
                                                // The fallback message carries the agent's name,
                                                // RMN, distributor and distributor number from
                                                // SessionStore, not the payment details.
                                                String agentDetails = sessionManager.getName() + " \r\nRMN: " + sessionManager.getRetailerNo() + "\r\nDist: " + sessionManager.getDistributor() + "\r\nDistNo: " + sessionManager.getDistributorNo();

                                                Intent sendIntent = new Intent("android.intent.action.SEND");
                                                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                sendIntent.setType("text/plain");
                                                sendIntent.putExtra(Intent.EXTRA_TEXT, agentDetails);
                                                sendIntent.putExtra("jid", "91" + whatsAppNumber + "@s.whatsapp.net");
                                                // Targets WhatsApp Business with the same jid; if
                                                // that start also throws, only the exception message
                                                // is shown as a toast.
                                                sendIntent.setPackage("com.whatsapp.w4b");
                                                startActivity(sendIntent);
                                            } catch (Exception ex) {
                                                Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                }
                            }
                        });
                // Close does nothing extra, because the dialog already dismisses itself on any
                // button press.
                builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                builder.create().show();
            }
        });
    }

    @Override
    public void onResume() {
        // Reloading on every resume refreshes the list, balance and contact when the user returns
        // from a payment or dispute screen. The two requests are independent and may finish in
        // either order.
        super.onResume();
        loadTransactions();
        loadWhatsAppNumber();
    }

    /**
     * One row of the PgReport "Table" array, filled only by loadTransactions; every value except
     * sn is kept as the text the server sent.
     */
    class Transaction {
        int sn;
        String orderId;
        String tid;
        String date;
        String time;
        String mobileNo;
        String companyName;
        String personName;
        String amount;
        String wallet;
        String bankName;
        String refDetails;
        String status;

        public String getAmount() {
            return amount;
        }

        public String getCompanyName() {
            return companyName;
        }

        public String getDate() {
            return date;
        }

        public String getMobileNo() {
            return mobileNo;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getRefDetails() {
            return refDetails;
        }

        public String getStatus() {
            return status;
        }

        public String getTid() {
            return tid;
        }

        public String getTime() {
            return time;
        }

        public String getWallet() {
            return wallet;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setMobileNo(String mobileNo) {
            this.mobileNo = mobileNo;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setPersonName(String personName) {
            this.personName = personName;
        }

        public void setRefDetails(String refDetails) {
            this.refDetails = refDetails;
        }

        public void setSn(int sn) {
            this.sn = sn;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setWallet(String wallet) {
            this.wallet = wallet;
        }
    }

    /**
     * Caches one row's views in the row's tag, so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        TextView name, operator, cost, date, status, tid, response;
        ImageView whatsAppIcon;
    }

    /**
     * Binds the list it is given to the pgtransaction row layout. getItem returns the position
     * rather than a Transaction, so callers index the list themselves, as the item-click handler
     * does.
     */
    public class TransactionAdapter extends BaseAdapter {
        Context context;
        ArrayList<Transaction> transactions;
        private LayoutInflater inflater;

        public TransactionAdapter(Context context, ArrayList<Transaction> list) {
            this.context = context;
            this.transactions = list;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Size of the list passed at construction; a new response builds a new adapter instead
            // of changing this list.
            return transactions.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Transaction trans = transactions.get(i);

            final ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();

                view = inflater.inflate(R.layout.pgtransaction, null);
                holder.name = view.findViewById(R.id.tvName);
                holder.operator = view.findViewById(R.id.tvOperator);
                holder.cost = view.findViewById(R.id.tvCost);
                holder.date = view.findViewById(R.id.tvDate);
                holder.status = view.findViewById(R.id.tvStatus);
                holder.tid = view.findViewById(R.id.tvTid);
                holder.response = view.findViewById(R.id.tvResp);
                holder.whatsAppIcon = view.findViewById(R.id.imgWhatsApp);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The order ID is shown with an "M-" prefix, e.g. "1234" shows as "M-1234".
            holder.name.setText("M-" + trans.getOrderId());
            holder.operator.setText(trans.getWallet());
            holder.cost.setText(trans.getAmount());
            holder.date.setText(trans.getTime());

            String status = trans.getStatus();
            holder.status.setText(status);

            holder.tid.setText("" + trans.getTid());
            holder.response.setText("" + trans.getRefDetails());

            // "Completed" in any case shows in colorPrimaryDark; every other status shows in red.
            if (status.equalsIgnoreCase("Completed")) {
                holder.status.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                holder.status.setTextColor(Color.RED);
            }
            // Built per row and captured by the icon listener, so each icon sends its own row's
            // details, already wrapped in the header and footer.
            String orderDetails = "*Payment Details:*\r\nStatus :" + trans.getStatus()
                    + "\r\nOrderID : "+trans.getOrderId()
                    + "\r\nAmount :"+trans.getAmount()
                    + "\r\nWallet :"+trans.getWallet()
                    +"\r\nTID : "+trans.getTid()
                    + "\r\nDate : "+trans.getDate()
                    + "\r\nTime :"+trans.getTime()
                    + "\r\nMobile : "+trans.getMobileNo()
                    + "\r\nCompany : "+trans.getCompanyName()
                    + "\r\nRef :"+trans.getRefDetails()
                    +"\r\n\r\n*This Payment Order is not credited in my account*";
            // The listener is set again on every bind, so a recycled row's icon acts on the row
            // now shown rather than the one it was first built for.
            holder.whatsAppIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (status.equalsIgnoreCase("Completed")) {
                        Toast.makeText(getApplicationContext(), "Fund allready credited to your account...",
                                Toast.LENGTH_LONG).show();
                    } else {
                        // A link contact is started directly here, with no chooser or resolve
                        // check as the dialog path uses.
                        if (whatsAppNumber.startsWith("https")) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(whatsAppNumber));
                            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            startActivity(i);
                        } else {
                            try {
                                Intent sendIntent = new Intent("android.intent.action.SEND");
                                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, orderDetails);
                                sendIntent.putExtra("jid", "91" + whatsAppNumber + "@s.whatsapp.net");
                                sendIntent.setPackage("com.whatsapp");
                                startActivity(sendIntent);
                            } catch (Exception e) {

                                // Fall back to WhatsApp Business
                                try {
                                    String agentDetails = sessionManager.getName() + " \r\nRMN: " + sessionManager.getRetailerNo() + "\r\nDist: " + sessionManager.getDistributor() + "\r\nDistNo: " + sessionManager.getDistributorNo();

                                    Intent sendIntent = new Intent("android.intent.action.SEND");
                                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    sendIntent.setType("text/plain");
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, agentDetails);
                                    sendIntent.putExtra("jid", "91" + whatsAppNumber + "@s.whatsapp.net");
                                    sendIntent.setPackage("com.whatsapp.w4b");
                                    startActivity(sendIntent);
                                } catch (Exception ex) {
                                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
            });
            return view;
        }
    }
}
