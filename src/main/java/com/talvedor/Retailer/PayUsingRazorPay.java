/*
 * Runs a wallet top-up screen: the user picks or types an amount, the server creates an order,
 * Razorpay Checkout takes the payment, and the server is asked to verify it before the result text
 * is shown. Control runs from the submit button through validateAmount and requestCheckSum. Its
 * success response fills the static orderId, amount and razorPayOrderId fields and then calls
 * startCheckout. The checkout reports back through onPaymentSuccess or onPaymentError, and both
 * call verifyPayment, which sends those same static fields back to the server. onResume reloads
 * the payment report into the list and fetches the support contact that the dispute actions use,
 * and tapping a row or its icon sends a text summary of that payment through a chat intent unless
 * the row is already Completed.
 */
package com.talvedor.Retailer;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talvedor.DashboardActivity;
import com.talvedor.R;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dashboard.AppConfig;
import app.dashboard.DialogHelper;
import app.dashboard.SessionStore;
import app.dashboard.ValidationUtils;

/**
 * Implementing PaymentResultWithDataListener is what lets the Razorpay Checkout opened in
 * startCheckout deliver its outcome to onPaymentSuccess and onPaymentError on this activity.
 */
public class PayUsingRazorPay extends AppCompatActivity implements PaymentResultWithDataListener {

    LinearLayout retAmountLayout, emailLayout, bankDetailsLayout;
    TextView bankDetailsText;
    EditText amountInput, referenceInput;
    /**
     * Static, so these values belong to the class rather than to one screen instance.
     * razorPayOrderId is emptied at the start of each requestCheckSum and refilled from the server
     * reply. merchantId becomes the Checkout key id.
     */
    private static String razorPayOrderId,merchantId,merchantKey,apiKey;
    /**
     * Filled from the server's ORDER_ID and TXN_AMOUNT in requestCheckSum, then read by
     * startCheckout (notes and paise amount) and by verifyPayment (request body). Until a checksum
     * reply arrives both stay empty strings, so a verify sent earlier posts empty values.
     */
    private static String orderId ="",amount="";
    Button submitButton, amount2000Button, amount3000Button,amount4000Button,amount5000Button,amount6000Button,amount15000Button,amount20000Button,amount25000Button,amount30000Button,amount50000Button, backButton;

    Spinner walletSpinner;
    SessionStore userSession;
    RadioButton regularRadio, moneyRadio;
    RadioGroup walletRadioGroup;
    ArrayList<PaymentRecord> records;
    ListView transactionList;
    /**
     * Replaced by the "WhatsApp" value from fetchWhatsAppNumber when that request succeeds. The
     * dispute handlers open a value starting with "https" as a link and otherwise use it as a
     * number inside the intent's jid extra.
     */
    String whatsAppNumber="9000000000";
    /**
     * Set by the list item click and read by that click's dialog. Raise Dispute reassigns it with
     * a header and footer around the summary, and the next row click rebuilds it from scratch.
     */
    public static String paymentDetails="";
    public static String selectedMobile="";
    public static String selectedStatus="";
    /**
     * Extra floor for roles whose name contains "distr". validateAmount checks it after the
     * general minAmount check, so such users effectively need at least 10000.
     */
    private int minDistributorAmount=10000;
    private int minAmount=500;
    /**
     * Overwritten from the radio buttons on every submit before validation. The value is posted as
     * the Wallet parameter and copied into the checkout notes, and "Money Transfer" is the value
     * the DMT guard looks for.
     */
    String walletType="Regular";
    /**
     * Fixed instruction text assigned in onCreate. It is restored into bankDetailsText when the
     * report has no data and when the back button is pressed.
     */
    String bankInfo="";
    /**
     * Asks the server to create a payment order for the typed amount and wallet. On a "True"
     * Status it stores the order values in the static fields and opens the checkout; otherwise it
     * shows the server's OutputData in a dialog.
     */
    private void requestCheckSum() {
        // Cleared first so that no id from an earlier order stays in the field while this request
        // is pending or after it fails.
        razorPayOrderId="";
        final ProgressDialog progressDialog = new ProgressDialog(PayUsingRazorPay.this,    R.style.CustomAlertDialog);
        progressDialog.setTitle("Loading Bank Data ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        // Cancelable, so the user can dismiss the spinner, but the request itself keeps running
        // and its callbacks still fire.
        progressDialog.setCancelable(true);
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, userSession.getServerUrl() + "GetCheckSumRazorPay", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                progressDialog.cancel();
                Log.d("rowan GetCheckSum", "" + response);
                Log.d("rowan MemberID", userSession.getMemberId());
                Log.d("rowan Amount", "" + amountInput.getText().toString());
                Log.d("rowan Wallet", "" + walletSpinner.getSelectedItem());
                Log.d("rowan Remark", "" + referenceInput.getText());
                try {
                    // The server may wrap the object in a one-element array, which JSONObject
                    // cannot parse. For example, [{"Status":"True"}] becomes {"Status":"True"}.
                    String jsonData = response.trim().replace("[{", "{").replace("}]", "}");
                    JSONObject data = new JSONObject(jsonData);
                    String status = data.getString("Status");
                    // Any Status other than "True" (in any letter case) takes the else branch and
                    // shows OutputData.
                    if (status.equalsIgnoreCase("True")) {
                        Map<String, String> paramMap = new HashMap<>();
                        paramMap.put("MID", data.getString("MID"));
                        paramMap.put("CHANNEL_ID", data.getString("CHANNEL_ID"));
                        paramMap.put("INDUSTRY_TYPE_ID", data.getString("INDUSTRY_TYPE_ID"));
                        paramMap.put("WEBSITE", data.getString("WEBSITE"));
                        paramMap.put("EMAIL", data.getString("EMAIL"));
                        data.getString("EMAIL");
                        paramMap.put("MOBILE_NO", data.getString("MOBILE_NO"));
                        data.getString("MOBILE_NO");
                        paramMap.put("CUST_ID", data.getString("CUST_ID"));
                        paramMap.put("ORDER_ID", data.getString("ORDER_ID"));
                        paramMap.put("TXN_AMOUNT", data.getString("TXN_AMOUNT"));
                        paramMap.put("CALLBACK_URL", data.getString("CALLBACK_URL"));
                        paramMap.put("CHECKSUMHASH", data.getString("CHECK_SUM"));
                        // These assignments must happen before startCheckout, which reads
                        // merchantId, amount, orderId and razorPayOrderId straight from the static
                        // fields. If any key is missing, getString throws and the checkout is
                        // never opened.
                        apiKey = data.getString("ApiKey");
                        merchantId = data.getString("merchantID");
                        merchantKey = data.getString("merchantKey");
                       amount = data.getString("TXN_AMOUNT");
                        orderId = data.getString("ORDER_ID");
                        razorPayOrderId = data.getString("RazorPayOrderID");
                        startCheckout();


                    } else {
                        DialogHelper.showDialog(PayUsingRazorPay.this, "Alert !!!", "" + data.getString("OutputData"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("rowan err", "" + e.getMessage());
                    progressDialog.dismiss();
                    progressDialog.cancel();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures show a short toast built by ValidationUtils from the
                // VolleyError, and close the spinner.
                String err=ValidationUtils.getErrorMessage(error);
                Toast.makeText(PayUsingRazorPay.this, err, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                progressDialog.cancel();
            }

        })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap();
                params.put("uniqueToken", userSession.getUniqueToken());
                params.put("MemberID", userSession.getMemberId());
                params.put("Amount", "" + amountInput.getText().toString());
                params.put("Wallet", walletType);
                params.put("Remark", referenceInput.getText() + ".RAZORPAY.");
                return params;
            }

        };
        //Add request to the Volley Queue
        request.setRetryPolicy(new DefaultRetryPolicy(AppConfig.TIMEOUT_MS, 0, 1f));
        // The retry policy set just above allows zero retries, so a timed-out order request is not
        // sent a second time. Each call creates a new request queue.
        Volley.newRequestQueue(this).add(request);
    }

    /**
     * Posts the stored orderId, amount and razorPayOrderId to the server and shows the
     * verification result in bankDetailsText. transId is never sent; it only replaces the
     * displayed text when status is "0", the value the failure paths pass.
     */
    private void verifyPayment(String status, String transId) {
        final ProgressDialog progressDialog = new ProgressDialog(PayUsingRazorPay.this,    R.style.CustomAlertDialog);
        progressDialog.setTitle("Verifying Payment ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, userSession.getServerUrl() + "VerifyCheckSumRazorPay", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                progressDialog.cancel();
                Log.d("rowan CheckSumRazorPay", "" + response);
                try {
                    String jsonData = response;
                    // Removes every square bracket anywhere in the body, including inside values,
                    // so a reply like [{"ResponceStatus":"True"}] parses as a single object.
                    if (response.contains("[") || response.contains("]")) {
                        jsonData = response.replace("[", "").replace("]", "");
                    }
                    JSONObject data = new JSONObject(jsonData.trim());
                    // Only a ResponceStatus of "True" (in any case) leads to the detail text;
                    // anything else shows OutputData as a long toast.
                    if (data.getString("ResponceStatus").equalsIgnoreCase("True")) {
                        String result = data.getString("OutputData");
                        String transDetails = "Transaction " + data.getString("OutputData") + "\n" + "Thank you for using our services\n" +
                                "Transaction Id : " + data.getString("TransactionID") + "\nAmount : " + data.getString("Amount") + "\n" +
                                "Order ID : " + data.getString("ORDERID") + "\n" + "is " + data.getString("OutputData") + "\n";
                        // The CreditTID and CreditAmount lines are added only when OutputData
                        // equals "Successfull" (in any case). A reply with that result must
                        // therefore carry both keys, or the JSONException branch runs and nothing
                        // is shown.
                        if (result.equalsIgnoreCase("Successfull")) {
                            transDetails = transDetails + "Credit TID: " + data.getString("CreditTID") + "\n" +
                                    "Credit Amount : " + data.getString("CreditAmount")+"\n";
                        }
                        // The callers in this class pass the literal "0" from startCheckout and
                        // onPaymentError. In that case the server summary is discarded and the
                        // caller's message is shown instead, such as "clientAuthenticationFailed:"
                        // plus the error text.
                        if (status == "0") {
                            transDetails = transId;
                        }
                        bankDetailsText.setText(transDetails);
                        bankDetailsLayout.setVisibility(View.VISIBLE);
                        bankDetailsText.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(PayUsingRazorPay.this, data.getString("OutputData"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A parse failure here is only logged, so bankDetailsText keeps whatever the
                    // payment callback wrote before this request.
                    Log.d("rowan err", "" + e.getMessage());
                    progressDialog.dismiss();
                    progressDialog.cancel();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String err=ValidationUtils.getErrorMessage(error);
                Toast.makeText(PayUsingRazorPay.this, err, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                progressDialog.cancel();
            }

        })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap();
                params.put("uniqueToken", userSession.getUniqueToken());
                params.put("MemberID", userSession.getMemberId());
                params.put("OrderID", orderId);
                params.put("Amount", amount);
                params.put("RazorPayOrderID", razorPayOrderId);
                return params;
            }

        };
        //Add request to the Volley Queue
        request.setRetryPolicy(new DefaultRetryPolicy(AppConfig.TIMEOUT_MS, 0, 1f));
        Volley.newRequestQueue(this).add(request);
    }

    /**
     * Reads the support contact from the AboutUs endpoint under AppConfig.SERVER_URL, not the
     * session's server URL. The reply must be a JSON array whose first object has "WhatsApp". An
     * empty array or a missing key throws inside the try, and network errors are ignored, so
     * whatsAppNumber keeps its previous value in both cases.
     */
    private void fetchWhatsAppNumber() {
        StringRequest request = new StringRequest(Request.Method.POST, AppConfig.SERVER_URL + "AboutUs", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("rowan", "response" + response);
                try {

                    JSONArray aboutUs = new JSONArray(response);
                    JSONObject data = aboutUs.getJSONObject(0);
                    whatsAppNumber = data.getString("WhatsApp");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

        })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap();
                return params;
            }

        };
        // No retry policy is set here, so Volley's default policy applies. The queue is created on
        // the application context rather than on the activity.
        Volley.newRequestQueue(getApplicationContext()).add(request);
    }

    /**
     * Fills referenceInput, which is later sent as the Remark and as the checkout's prefill email,
     * in this order of precedence: a session email longer than 4 characters wins outright.
     * Otherwise the last Google account name is tried, then the last account of any type, and
     * finally a placeholder address.
     */
    private void prefillEmail() {
        if(userSession.getEmail().length()>4)
        {
            referenceInput.setText(userSession.getEmail());
            return;
        }
        String possibleEmail = "";
        try {
            AccountManager manager = AccountManager.get(this);
            Account[] accounts = manager.getAccountsByType("com.google");
            for (Account account : accounts) {
                possibleEmail = account.name;
            }
            if(possibleEmail.length()>3){
                referenceInput.setText(possibleEmail);
                if(userSession.getEmail().length()>4)
                {
                    referenceInput.setText(userSession.getEmail());
                }
            }
        } catch (Exception e) {
            Log.i("Exception", "Exception:" + e);
        }
        try {
            AccountManager manager = AccountManager.get(this);
            Account[] accounts1 = manager.getAccounts();
            for (Account account : accounts1) {
                possibleEmail = account.name;
            }
            // The second lookup writes only when the first one left the field shorter than 4
            // characters. A name already taken from a Google account is therefore not replaced by
            // another account's name.
            if(referenceInput.getText().length()<4&&possibleEmail.length()>3){
                referenceInput.setText(possibleEmail);
                if(userSession.getEmail().length()>4)
                {
                    referenceInput.setText(userSession.getEmail());
                }
            }
        } catch (Exception e) {
            Log.i("Exception", "Exception:" + e);
        }
        // Runs when neither lookup produced a usable name. The field then holds a fixed
        // placeholder so that the reference check in validateAmount has text to check.
        if(referenceInput.getText().length()<4)
        {
            referenceInput.setText("mail@email.com");
            if(userSession.getEmail().length()>4)
            {
                referenceInput.setText(userSession.getEmail());
            }
        }
        Log.i("Exception", "mails:" + possibleEmail);
    }

    /**
     * Loads the payment report. Table rows feed the list, and Table1 updates the stored balance.
     * records is replaced when the rows arrive, so list positions index the newly loaded rows.
     */
    private void loadTransactions() {
        StringRequest request = new StringRequest(Request.Method.POST, userSession.getServerUrl() + "PgReport", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("rowan trans", response);
                // This phrase is matched as a substring before any JSON parsing. The list and
                // records are left untouched, and the instructions are shown again.
                if (response.contains("False or No Data")) {
                    bankDetailsText.setText(bankInfo);
                    bankDetailsLayout.setVisibility(View.VISIBLE);
                    return;
                }
                try {
                    JSONObject data = new JSONObject(response);
                    // records and the adapter are replaced only when a Table array is present.
                    // Without it, the list keeps showing the rows from the previous load.
                    if (data.has("Table")) {
                        JSONArray list = data.getJSONArray("Table");
                        records=new ArrayList<PaymentRecord>();
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject l = list.getJSONObject(i);
                            PaymentRecord rec = new PaymentRecord();
                            rec.setSn(l.getInt("SN"));
                            rec.setOrderId(l.getString("OrderID"));
                            rec.setTid(l.getString("TID"));
                            rec.setDate(l.getString("Date"));
                            rec.setTime(l.getString("Time"));
                            rec.setMobile(l.getString("MobileNo"));
                            rec.setCompany(l.getString("CompanyName"));
                            rec.setPersonName(l.getString("PersonName"));
                            rec.setAmount(l.getString("Amount"));
                            rec.setWallet(l.getString("Wallet"));
                            rec.setBankName(l.getString("BankName"));
                            rec.setRefDetails(l.getString("RefDetails"));
                            rec.setStatus(l.getString("Status"));
                            rec.setStatus(l.getString("Status"));
                            records.add(rec);

                        }
                        // A new adapter over the same records list is created on each load. This
                        // is why row positions in the item click handler line up with records.
                        TransactionAdapter adapter = new TransactionAdapter(getApplicationContext(), records);
                        transactionList.setAdapter(adapter);
                    }
                    if (data.has("Table1")) {
                        JSONArray recharges = data.getJSONArray("Table1");
                        // Each row overwrites the stored balance, so with several rows the last
                        // one's balance is what remains.
                        for (int i = 0; i < recharges.length(); i++) {
                            JSONObject rechargeData = recharges.getJSONObject(i);
                            String currentBalance = "" + rechargeData.getString("balance");
                            userSession.setBalance(currentBalance);
                        }
                    }
                } catch (JSONException e) {

                    // A malformed row, such as one missing a key or with a non-numeric SN, aborts
                    // the whole parse. In that case the new rows are never attached to the list.
                    Log.d("rowan err", "" + e.getMessage());
                    Toast.makeText(getApplicationContext(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Every network or HTTP error shows this same message, whatever the cause.
                Toast.makeText(getApplicationContext(), "No payment Activity today", Toast.LENGTH_LONG).show();
            }

        })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap();
                params.put("uniqueToken", userSession.getUniqueToken());
                params.put("MemberID", userSession.getMemberId());
                params.put("RetailerNo", userSession.getMobileNo());
                return params;
            }

        };
        //Add request to the Volley Queue
        request.setRetryPolicy(new DefaultRetryPolicy(AppConfig.TIMEOUT_MS, 0, 1f));
        Volley.newRequestQueue(this).add(request);
    }

    /**
     * Returns true only when referenceInput passes ValidationUtils.isValid and the amount parses
     * as an int at or above every minimum that applies. For example, a retailer entering 400 gets
     * the error "Amount more then 500", and a distributor entering 5000 passes the first check but
     * fails the 10000 floor.
     */
    private boolean validateAmount() {
        boolean isAmountValid = ValidationUtils.isValid(referenceInput);
        if (amountInput.getText() != null) {
            try {

                // Integer.parseInt throws on text like "12a", "1500.5", an empty field or a value
                // beyond the int range. The catch turns that into false without setting an error
                // on the field.
                int amount = Integer.parseInt(amountInput.getText().toString());
                if (amount < minAmount) {
                    amountInput.setError("Amount more then " + minAmount);
                    isAmountValid = false;
                }
            } catch (Exception e) {
                isAmountValid = false;
            }
        }
        // The role check is case-insensitive and matches any role name containing "distr". Such
        // users must pass both the 500 and the 10000 floors.
        if (userSession.getRole().toLowerCase().contains("distr")) {
            try {

                int amount = Integer.parseInt(amountInput.getText().toString());
                if (amount < minDistributorAmount) {
                    amountInput.setError("Amount more then " + minDistributorAmount);
                    isAmountValid = false;
                }
            } catch (Exception e) {
                isAmountValid = false;
            }
        }
        return isAmountValid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar can return null when the theme has no action bar. The call is
        // wrapped so that a NullPointerException there does not stop the screen from opening.
        try {
            getSupportActionBar().setTitle("Add Money");
        } catch (Exception e) {
        }
        setContentView(R.layout.activity_pay_using_pg);
        retAmountLayout = findViewById(R.id.LinerRetAmount);
        bankDetailsLayout = findViewById(R.id.llBankDetails);
        emailLayout=findViewById(R.id.LayoutEmail);
        DashboardActivity.toolbar.setTitle("Add Money");
        transactionList = findViewById(R.id.listViewTransaction);
        userSession = new SessionStore(this);
        // The email row is shown only when the session email has fewer than 4 characters, which
        // matches the cases where prefillEmail has to look elsewhere.
        if(userSession.getEmail().length()<4)
        {
            emailLayout.setVisibility(View.VISIBLE);
        }
        amountInput = findViewById(R.id.etAmt);
        amount2000Button = findViewById(R.id.btn2000);
        amount3000Button = findViewById(R.id.btn3000);
        amount4000Button = findViewById(R.id.btn4000);
        amount5000Button = findViewById(R.id.btn5000);
        amount6000Button = findViewById(R.id.btn6000);
        amount15000Button = findViewById(R.id.btn15000);
        amount20000Button = findViewById(R.id.btn20000);
        amount25000Button = findViewById(R.id.btn25000);
        amount30000Button = findViewById(R.id.btn30000);
        amount50000Button = findViewById(R.id.btn50000);
        referenceInput = findViewById(R.id.etRefNumber);
        submitButton = findViewById(R.id.btnSubmit);
        regularRadio = findViewById(R.id.radioRegular);
        moneyRadio = findViewById(R.id.radioMoney);
        walletRadioGroup = findViewById(R.id.radioGroupWalletType);

        // Only the exact string "FALSE" disables the money radio button. Any other value, in any
        // case, leaves it enabled.
        if(!userSession.getSetting("DmtAllow").equals("FALSE")){

        }else
        {
            moneyRadio.setEnabled(false);
        }
        // Distributors start at 10000, the same as minDistributorAmount. Everyone else sees the
        // quick-amount buttons and starts at 1000, which is above minAmount.
        if (userSession.getRole().toLowerCase().contains("distr")) {
            amountInput.setText("10000");
        }

        if (!userSession.getRole().toLowerCase().contains("distr")) {
            retAmountLayout.setVisibility(View.VISIBLE);
            amountInput.setText("1000");
        }
        bankInfo="1.Do not add money multiple times in a day" +
                "\r\n" +
                "2.Payment Gateway attract Gateway charges please be confirm and agree before transaction" +
                "\r\n"+
                "3.If Money Debited from your account please raise Dispute or send Screenshot of payment"+
                "\r\n" +
                "4.For better result please use NPCI BHIM or PhonePe or Google Pay"+
                "\r\n" +
                "4.Do Not Press Back Button while payment is being process";

        // walletSpinner is only read for logging in requestCheckSum. The wallet actually sent
        // comes from walletType.
        walletSpinner = findViewById(R.id.spPayMode);

        bankDetailsText=findViewById(R.id.tvBankDetails);
        bankDetailsText.setText(bankInfo);
        backButton = findViewById(R.id.btnBack);
        // Restores the instruction text before leaving, in case a payment result had replaced it.
        backButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              bankDetailsText.setText(bankInfo);
                                              onBackPressed();
                                          }
                                      }
        );
        // Each preset button only overwrites the amount text. validateAmount still checks it on
        // submit, so a distributor pressing 2000 is rejected.
        amount2000Button.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    amountInput.setText("2000");
                                                }
                                            }
        );
        amount3000Button.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    amountInput.setText("3000");
                                                }
                                            }
        );
        amount4000Button.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    amountInput.setText("4000");
                                                }
                                            }
        );
        amount5000Button.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    amountInput.setText("5000");
                                                }
                                            }
        );
        amount6000Button.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    amountInput.setText("6000");
                                                }
                                            }
        );
        amount15000Button.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    amountInput.setText("15000");
                                                }
                                            }
        );
        amount20000Button.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    amountInput.setText("20000");
                                                }
                                            }
        );
        amount25000Button.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    amountInput.setText("25000");
                                                }
                                            }
        );
        amount30000Button.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    amountInput.setText("30000");
                                                }
                                            }
        );
        amount50000Button.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    amountInput.setText("50000");
                                                }
                                            }
        );
        // The order matters: walletType is set from the radio buttons first, so that both the DMT
        // guard and requestCheckSum see the current choice.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (moneyRadio.isChecked()) {
                        walletType = "Money Transfer";
                    } else {
                        walletType = "Regular";
                    }

                    Log.d("rowan selectedId", "" + walletType);
                } catch (Exception e) {
                }
                if (validateAmount()) {
                    // A second guard on top of the disabled radio button. It blocks a "Money
                    // Transfer" top-up when DmtAllow is "FALSE" and shows the distributor's name
                    // and number instead of creating an order.
                    if (userSession.getSetting("DmtAllow").equals("FALSE")&&walletType.contains("Money")) {
                        DialogHelper.showDialog(PayUsingRazorPay.this, "Unavailable", "DMT service is not activated in your Account to get Activated Please Contact " + userSession.getDistributorName() + "(" + userSession.getDistributorNo() + ")");
                        return;
                    }
                    requestCheckSum();
                }


            }
        });

        transactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes records directly. This works because the adapter is built
                // over the same list that loadTransactions last assigned.
                PaymentRecord rec = records.get(position);
                selectedMobile = rec.getMobile();
                selectedStatus=rec.getStatus();
                 paymentDetails="Status :"+rec.getStatus()+"\r\n"+
                        "BankName : "+rec.getBankName()+"\r\n"+
                        "OrderID : "+rec.getOrderId()+"\r\n"+
                        "Amount :"+rec.getAmount()+"\r\n"+
                        "Wallet :"+rec.getWallet()+"\r\n"+
                        "TID : "+rec.getTid()+"\r\n"+
                        "Date : "+rec.getDate()+"\r\n"+
                        "Time :"+rec.getTime()+"\r\n"+
                        "Mobile : "+rec.getMobile()+"\r\n"+
                        "Company : "+rec.getCompany()+"\r\n"+
                        "Ref :"+rec.getRefDetails()+"\r\n";

                AlertDialog.Builder dlg = new AlertDialog.Builder(PayUsingRazorPay.this,R.style.CustomAlertDialog);
                dlg.setTitle("Payment Details");
                dlg.setMessage(""+paymentDetails);
                dlg.setPositiveButton("Raise Dispute", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        // A case-insensitive "Completed" status means the funds were already
                        // credited, so no dispute message is sent.
                        if(selectedStatus.equalsIgnoreCase("Completed"))
                        {
                            Toast.makeText(getApplicationContext(), "Fund allready credited to your account...", Toast.LENGTH_LONG).show();
                            return;
                        }
                        paymentDetails="*Payment Details:*\r\n"+paymentDetails+"\r\n"+"*This Payment Order is not credited in my account*";
                        // A contact value starting with "https" is treated as a link. A chooser is
                        // shown when more than one activity can open it, the single matching
                        // activity is used when there is exactly one, and nothing happens when
                        // none resolves.
                        if (whatsAppNumber.startsWith("https")) {
                            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(whatsAppNumber));
                            PackageManager pm = getPackageManager();
                            List<ResolveInfo> list =
                                    pm.queryIntentActivities(launchBrowser, PackageManager.MATCH_ALL);

                            if (list.size() > 1) {

                                Intent chooser = Intent.createChooser(launchBrowser, "Browse With..");
                                startActivity(chooser);
                            } else if (launchBrowser.resolveActivity(getPackageManager()) != null){
                                startActivity(launchBrowser);
                            }

                        } else {
                            try {
                                // Shares the dispute text as plain text to the package set below,
                                // with the jid built as "91" plus the contact number plus the chat
                                // suffix. startActivity throws if that package is not installed,
                                // which leads to the fallback.
                                Intent waIntent = new Intent(Intent.ACTION_SEND);
                                waIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                waIntent.setType("text/plain");
                                waIntent.putExtra(Intent.EXTRA_TEXT, paymentDetails);
                                waIntent.putExtra("jid", "91" + whatsAppNumber + "@s.whatsapp.net"); //phone number without "+" prefix
                                waIntent.setPackage("com.whatsapp");
                                startActivity(waIntent);
                            } catch (Exception e) {


                                try {
                                    // fall back to WhatsApp Business with the account summary
                                    String msg = ""+
                                            userSession.getCompanyName() + " \r\nRMN: " + userSession.getMobileNo() + "\r\nDist: " + userSession.getDistributorName() + "\r\nDistNo: " + userSession.getDistributorNo();
                                    // The fallback targets a second package and sends only the
                                    // company, mobile and distributor details, not the payment
                                    // summary. A failure there is shown as a toast with the
                                    // exception message.
                                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    sendIntent.setType("text/plain");

                                    sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                                    sendIntent.putExtra("jid", "91" + whatsAppNumber + "@s.whatsapp.net"); //phone number without "+" prefix
                                    sendIntent.setPackage("com.whatsapp.w4b");
                                    startActivity(sendIntent);

                                } catch (Exception e2) {
                                    Toast.makeText(getApplicationContext(), e2.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                });
                dlg.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                    }
                });
                final AlertDialog dialog = dlg.create();

                // Showing a dialog while the activity is finishing can fail because its window is
                // going away, so the dialog is shown only while the activity is alive.
                if (!isFinishing()) {
                    dialog.show();
                }
            }
        });
        // Runs last, after referenceInput has been bound, so that the email field is filled once
        // the layout is ready.
        prefillEmail();
    }
    /**
     * Opens Razorpay Checkout for the order that requestCheckSum stored. It uses merchantId as the
     * key, razorPayOrderId as the order and amount converted to paise. A razorPayOrderId shorter
     * than 5 characters skips the checkout and goes straight to verifyPayment with status "0".
     */
    public void startCheckout() {

        final Checkout co = new Checkout();
        co.setKeyID(merchantId);
        Log.d("rowan merchantID:", merchantId);
        co.setImage(R.drawable.logo);

        try {
            JSONObject options = new JSONObject();
            JSONObject notesObj = new JSONObject();
            notesObj.put("Order_ID", orderId);
            notesObj.put("Wallet", walletType);
            notesObj.put("Mobile_No", userSession.getMobileNo());
            notesObj.put("Company_Name", userSession.getCompanyName());
            notesObj.put("Person_Name", userSession.getPersonName());
            notesObj.put("Amount", amount);
            notesObj.put("Distributor", userSession.getDistributorName());
            // An empty or short order id means the server created no usable order. The user sees a
            // generic alert, and verifyPayment replaces the result text with the given message if
            // the server reply is "True".
            if(razorPayOrderId.length()<5)
            {
                Log.d("rowan RazorPayOrderID:", razorPayOrderId);
                DialogHelper.showDialog(PayUsingRazorPay.this, "Alert !!!", "Some Thing Went Wrong");
                verifyPayment("0","Some Thing Went Wrong1");
                co.clearUserData(this);
                return;
            }
            // The amount must be a whole number of rupees, and it is multiplied by 100 into paise:
            // "1500" gives 150000. A value like "1500.00" throws here, and the outer catch only
            // logs it, so no checkout opens. Values above 21474836 wrap around in int arithmetic.
            int cAmount=Integer.parseInt(amount)*100;
            String cAmountInPaisa=String.valueOf(cAmount);
            Log.d("rowan ORDER_AMOUNT:", cAmountInPaisa);
            options.put("name", "Example Pay");
            options.put("description", userSession.getMobileNo()+"-"+orderId+"-"+userSession.getCompanyName());
            options.put("send_sms_hash",true);
            options.put("allow_rotation", true);
            options.put("currency", "INR");
            options.put("amount", cAmount);//pass amount in currency subunits
            options.put("order_id", razorPayOrderId);
            options.put("theme.color","#3399cc");
            options.put("theme.hide_topbar",true);


            // Lets the checkout offer up to 4 further attempts inside the same session before
            // reporting an error.
            JSONObject retryObj = new JSONObject();
            retryObj.put("enabled", true);
            retryObj.put("max_count", 4);
            options.put("retry", retryObj);

            // The prefill email comes from referenceInput, the same field validateAmount checked.
            // The contact is the session mobile number, and UPI is the suggested method.
            JSONObject prefill = new JSONObject();
            prefill.put("email", referenceInput.getText());
            prefill.put("contact", userSession.getMobileNo());
            prefill.put("method", "upi");

            JSONObject external = new JSONObject();
            external.put("method", "upi");
            // Marks contact, email and name as read-only in the checkout form, so the user cannot
            // change the prefilled values.
            JSONObject readOnly = new JSONObject();
            readOnly.put("contact", true);
            readOnly.put("email", true);
            readOnly.put("name",true);
            options.put("prefill", prefill);
            options.put("notes",notesObj);
            options.put("readonly", readOnly);
            options.put("external", external);

            Log.d("rowan options", String.valueOf(options));
            if(razorPayOrderId.length()>5) {

                // open launches the checkout UI, and the outcome arrives later through
                // onPaymentSuccess or onPaymentError, not as a return value.
                co.open(this, options);
            }else
            {
                verifyPayment("0","Some Thing Went Wrong2");
            }
            // Runs right after open returns, on both the opened and the not-opened path, but not
            // when an exception was thrown above it.
            co.clearUserData(this);
        } catch (Exception e) {
            Log.d("rowan startPayment", "Error in starting Razorpay Checkout", e);
        }

    }

    /**
     * Called when the payment has failed.
     *
     * @param errorCode         the error code
     * @param response          the error details
     * @param paymentData       details of the payment
     */
    @Override
    public void onPaymentError(int errorCode, String response, PaymentData paymentData) {

        // The detail text written here is shown only until verifyPayment's reply arrives. With a
        // "True" reply it is replaced by "clientAuthenticationFailed:" plus the response, because
        // status "0" is passed.
        Log.d("rowan onPaymentError ", "  Transaction cancil " + response);
        bankDetailsText.setText("");
        String transDetails = "Transaction :" + response + "\n" +
                "Please retry with diffirent payment method \n" +
                "Thank you for using our services";
        bankDetailsText.setText(transDetails);
        verifyPayment("0","clientAuthenticationFailed:"+response);
        Checkout.clearUserData(this);
    }

    /**
     * Called when the payment is successful.
     *
     * @param razorpayPaymentID the payment ID from Razorpay
     * @param paymentData       details of the payment
     */
    @Override
    public void onPaymentSuccess(String razorpayPaymentID, PaymentData paymentData) {
        // verifyPayment is called with status "1", so a "True" server reply replaces this text
        // with the server's transaction summary. With any other reply only a toast is shown, and
        // this success text stays on screen.
        bankDetailsText.setText("");
        Log.d("rowan onPaymentSuccess ", "  Transaction onPaymentSuccess " + razorpayPaymentID + " pid:" + paymentData.getPaymentId());


        String transDetails = "Transaction SUCCESS\n" +
                "Transaction ID:" + razorpayPaymentID + "\n" +
                "Balance Updated Shortly \n" +
                "Thank you for using our services";

        bankDetailsText.setText(transDetails);
        verifyPayment("1",paymentData.getPaymentId());
        Checkout.clearUserData(this);
    }

    @Override
    public void onResume() {

        // Reloading on every resume refreshes the report and balance each time the activity
        // returns to the foreground, including after the checkout screen closes.
        super.onResume();

        loadTransactions();
        fetchWhatsAppNumber();


    }

    /**
     * Caches the row's views in the row's tag, so recycled rows skip findViewById.
     */
    class TransactionViewHolder {
        TextView name, operator, cost, date, status, tid, response;
        ImageView whatsAppImage;
    }

    /**
     * One row of the report's Table array. sn and personName have setters only, so neither the
     * list nor the dialogs display them.
     */
    class PaymentRecord {
        int sn;
        String orderId, tid, date, time, mobile, company, personName, amount, wallet, bankName, refDetails, status;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getBankName() {
            return bankName;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public String getCompany() {
            return company;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getRefDetails() {
            return refDetails;
        }

        public void setRefDetails(String refDetails) {
            this.refDetails = refDetails;
        }

        public void setSn(int sn) {
            this.sn = sn;
        }

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getWallet() {
            return wallet;
        }

        public void setWallet(String wallet) {
            this.wallet = wallet;
        }

        public void setPersonName(String personName) {
            this.personName = personName;
        }
    }

    /**
     * Binds records to the pgtransaction row layout. Each row's icon sends the same kind of
     * dispute text as the item dialog, using values captured from the row at bind time.
     */
    public class TransactionAdapter extends BaseAdapter {
        Context context;
        ArrayList<PaymentRecord> records;
        private LayoutInflater inflater = null;

        public TransactionAdapter(Context activity, ArrayList<PaymentRecord> rec) {
            context = activity;
            records = rec;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {

            return records.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the record. Callers that need the record use
            // records.get(position), as the item click handler does.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            PaymentRecord rec = records.get(position);
            TransactionViewHolder holder = null;
            // A null convertView means a fresh row has to be inflated and its holder created.
            // Otherwise the recycled row's holder is read back from its tag.
            if (convertView == null) {
                holder = new TransactionViewHolder();
                vi = inflater.inflate(R.layout.pgtransaction, null);
                holder.name = vi.findViewById(R.id.tvName);
                holder.operator = vi.findViewById(R.id.tvOperator);
                holder.cost = vi.findViewById(R.id.tvCost);
                holder.date = vi.findViewById(R.id.tvDate);
                holder.status = vi.findViewById(R.id.tvStatus);
                holder.tid = vi.findViewById(R.id.tvTid);
                holder.response = vi.findViewById(R.id.tvResp);
                holder.whatsAppImage=vi.findViewById(R.id.imgWhatsApp);
                vi.setTag(holder);
            } else {
                holder = (TransactionViewHolder) vi.getTag();
            }

            holder.name.setText("M-" + rec.getOrderId());
            holder.operator.setText(rec.getBankName());
            holder.cost.setText(rec.getAmount());
            // The date column is filled with the record's time value. The full date appears only
            // in the dispute summaries.
            holder.date.setText(rec.getTime());
            holder.status.setText(rec.getStatus());
            holder.tid.setText(""+rec.getTid());
            holder.response.setText("" + rec.getRefDetails());
            // A case-insensitive "Completed" status is drawn in colorPrimaryDark; every other
            // status, including an empty one, is red.
            holder.status.setTextColor(rec.getStatus().equalsIgnoreCase("Completed")?getResources().getColor(R.color.colorPrimaryDark):Color.RED);
            String status=rec.getStatus();
            // Built on every bind with the header and footer already in place. It matches the text
            // the dialog's Raise Dispute produces, without relying on the shared static
            // paymentDetails.
            String paymentDetails="*Payment Details:*\r\n"+
                    "Status :"+rec.getStatus()+"\r\n"+
                                    "BankName : "+rec.getBankName()+"\r\n"+
                                    "OrderID : "+rec.getOrderId()+"\r\n"+
                                    "Amount :"+rec.getAmount()+"\r\n"+
                                    "Wallet :"+rec.getWallet()+"\r\n"+
                                    "TID : "+rec.getTid()+"\r\n"+
                                    "Date : "+rec.getDate()+"\r\n"+
                                    "Time :"+rec.getTime()+"\r\n"+
                                    "Mobile : "+rec.getMobile()+"\r\n"+
                                    "Company : "+rec.getCompany()+"\r\n"+
                                    "Ref :"+rec.getRefDetails()+"\r\n"+
                    "\r\n"+"*This Payment Order is not credited in my account*";
            // The listener is set again on each bind, so a recycled row always sends the summary
            // and status of the record it currently shows, not of an earlier one.
            holder.whatsAppImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (status.equalsIgnoreCase("Completed")) {
                    Toast.makeText(getApplicationContext(), "Fund allready credited to your account...", Toast.LENGTH_LONG).show();
                    return;
                }
                // Unlike the dialog path, the link is opened directly, with no chooser and no
                // check that an activity can handle it, so startActivity throws when none exists.
                if (whatsAppNumber.startsWith("https")) {
                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(whatsAppNumber));
                    launchBrowser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivity(launchBrowser);

                } else {
                    try {
                        // Same share intent as the dialog's dispute path. A missing target package
                        // makes startActivity throw, which switches to the second package with the
                        // account summary.
                        Intent waIntent = new Intent(Intent.ACTION_SEND);
                        waIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        waIntent.setType("text/plain");
                        waIntent.putExtra(Intent.EXTRA_TEXT, paymentDetails);
                        waIntent.putExtra("jid", "91" + whatsAppNumber + "@s.whatsapp.net"); //phone number without "+" prefix
                        waIntent.setPackage("com.whatsapp");
                        startActivity(waIntent);
                    } catch (Exception e) {


                        try {
                            // fall back to WhatsApp Business with the account summary
                            String msg = ""+
                                    userSession.getCompanyName() + " \r\nRMN: " + userSession.getMobileNo() + "\r\nDist: " + userSession.getDistributorName() + "\r\nDistNo: " + userSession.getDistributorNo();
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            sendIntent.setType("text/plain");

                            sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                            sendIntent.putExtra("jid", "91" + whatsAppNumber + "@s.whatsapp.net"); //phone number without "+" prefix
                            sendIntent.setPackage("com.whatsapp.w4b");
                            startActivity(sendIntent);

                        } catch (Exception e2) {
                            Toast.makeText(getApplicationContext(), e2.getMessage(), Toast.LENGTH_LONG).show();

                        }
                    }
                }
            }
        });

            return vi;
        }
    }
}
