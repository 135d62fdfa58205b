/*
 * Runs a payment-gateway screen where a member picks an amount and wallet, gets a signed order
 * from the server, pays through the Paytm SDK, and sees the server-confirmed result. The submit
 * click validates the amount and calls requestChecksum, which posts to GetCheckSum, builds a
 * PaytmOrder from the reply and starts the SDK with this activity as callback. The SDK callbacks
 * route to verifyPayment (VerifyCheckSum) on a response or UI error, or to sendTransactionUpdate
 * (UpiTransactionUpdate) on cancel, back press, error or no network. They rely on lastOrderId and
 * lastAmount, which requestChecksum stores before launching the SDK. On each resume,
 * loadTransactions fills the history list and session balance, and fetchWhatsAppNumber refreshes
 * the contact used to raise disputes on unpaid orders.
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
import android.text.Editable;
import android.text.TextWatcher;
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

import com.talvedor.DashboardActivity;
import com.talvedor.R;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

import app.dashboard.AppConfig;
import app.dashboard.DialogHelper;
import app.dashboard.SessionStore;
import app.dashboard.ValidationUtils;

/**
 * Implements the SDK callback interface, so the activity passes itself to startPaymentTransaction
 * and each outcome method below runs here with no separate listener object.
 */
public class PayUsingPgActivity extends AppCompatActivity implements PaytmPaymentTransactionCallback {

    EditText refNumberInput, amountInput;
    TextView bankDetailsText;
    LinearLayout emailLayout, retAmountLayout, bankDetailsLayout;
    PaytmOrder paymentOrder;
    Spinner payModeSpinner;
    /**
     * Static so the last row-click details survive outside one instance. The row click sets all
     * three, and its "Raise Dispute" button reads them back.
     */
    public static String paymentDetails = "", selectedMobile = "", selectedStatus = "";
    /**
     * walletType is set by the submit click just before validation and read in requestChecksum's
     * getParams when Volley sends the request. noticeText is filled in onCreate and shown whenever
     * there is no result or history to display.
     */
    String walletType = "Regular", noticeText = "";
    /**
     * Saved by requestChecksum before the SDK starts. The callbacks that get no order data
     * (cancel, back press, UI error, error proceed, no network) use them to name the order. They
     * stay empty until the first successful checksum reply.
     */
    private static String lastOrderId = "", lastAmount = "", lastCallbackUrl = "";
    PaytmPGService paymentService;
    RadioGroup walletTypeGroup;
    RadioButton regularRadio, moneyRadio;
    SessionStore userSession;
    Button amount2000Button, amount3000Button, amount4000Button, amount5000Button, amount6000Button, amount15000Button, amount20000Button, amount25000Button, amount30000Button, amount50000Button, submitButton, backButton;
    /**
     * Stays null until a PgReport reply has a "Table" array. The row click indexes into it by list
     * position, which matches the adapter built from the same list.
     */
    ArrayList<PgTransaction> transactions;
    ListView transactionList;
    /**
     * A default that the AboutUs reply overwrites. A value starting with "https" is opened as a
     * link; any other value is treated as digits and put after "91" in the share intent's "jid"
     * extra.
     */
    String whatsAppNumber = "9000000000";

    /**
     * First step of a payment. It asks the server for the signed order parameters and, when Status
     * is "True", hands them to the SDK. Any other status shows the server's OutputData in an alert
     * and starts no payment.
     */
    private void requestChecksum() {
        // Clears the earlier result or notice so stale transaction details are not shown while a
        // new order is being prepared.
        bankDetailsText.setText("");
        final ProgressDialog progressDialog = new ProgressDialog(PayUsingPgActivity.this, R.style.CustomAlertDialog);
        progressDialog.setTitle("Loading Bank Data ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();

        // The endpoint comes from the session's API base URL, so it follows whatever server the
        // session has stored.
        String url = userSession.getApiUrl() + "GetCheckSum";
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is closed before parsing, so a JSON failure below does not
                        // leave it on screen. The catch closes it again, which is harmless.
                        progressDialog.dismiss();
                        progressDialog.cancel();
                        Log.d("zorin GetCheckSum", "" + response);
                        Log.d("zorin MemberID", userSession.getMemberId());
                        Log.d("zorin Amount", "" + amountInput.getText().toString());
                        Log.d("zorin Wallet", "" + payModeSpinner.getSelectedItem());
                        Log.d("zorin Remark", "" + refNumberInput.getText());
                        try {
                            // Trimming and unwrapping let a single object sent as a one-element
                            // array still parse as a JSONObject. For example, [{"Status":"True"}]
                            // becomes {"Status":"True"}.
                            response = response.trim();
                            // the object may come wrapped in an array
                            response = response.replace("[{", "{").replace("}]", "}");
                            JSONObject transaction = new JSONObject(response);
                            // Every getString here throws JSONException if its key is absent. That
                            // skips the rest of the block into the catch, so a reply missing any
                            // one field starts no payment.
                            String status = transaction.getString("Status");
                            if (status.equalsIgnoreCase("True")) {

                                // The keys in this map are the names the SDK order expects. All
                                // values are copied as-is from the server reply, so the amount and
                                // checksum the SDK sees are the server's, not the text typed in
                                // amountInput.
                                HashMap<String, String> paramMap = new HashMap<String, String>();
                                paramMap.put("MID", transaction.getString("MID"));
                                paramMap.put("CHANNEL_ID", transaction.getString("CHANNEL_ID"));
                                paramMap.put("INDUSTRY_TYPE_ID", transaction.getString("INDUSTRY_TYPE_ID"));
                                paramMap.put("WEBSITE", transaction.getString("WEBSITE"));
                                paramMap.put("EMAIL", transaction.getString("EMAIL"));
                                paramMap.put("MOBILE_NO", transaction.getString("MOBILE_NO"));
                                paramMap.put("CUST_ID", transaction.getString("CUST_ID"));
                                paramMap.put("ORDER_ID", transaction.getString("ORDER_ID"));
                                paramMap.put("TXN_AMOUNT", transaction.getString("TXN_AMOUNT"));
                                paramMap.put("CALLBACK_URL", transaction.getString("CALLBACK_URL"));
                                // The server sends the signature as CHECK_SUM, but the order needs
                                // it under CHECKSUMHASH. Only the key changes; the value is passed
                                // through unaltered.
                                paramMap.put("CHECKSUMHASH", transaction.getString("CHECK_SUM"));

                                // Stored statically before the SDK screen opens, because several
                                // callbacks receive only an error message and must still report
                                // which order and amount they concern.
                                lastOrderId = transaction.getString("ORDER_ID");
                                lastAmount = transaction.getString("TXN_AMOUNT");
                                lastCallbackUrl = transaction.getString("CALLBACK_URL");
                                //creating a paytm order object using the hashmap
                                paymentOrder = new PaytmOrder(paramMap);
                                // Uses the SDK's production environment and initializes it with a
                                // null second argument. The order must be initialized before
                                // startPaymentTransaction, which then opens the SDK's payment
                                // flow.
                                paymentService = PaytmPGService.getProductionService();
                                paymentService.initialize(paymentOrder, null);
                                // This activity is passed both as the launching context and as the
                                // PaytmPaymentTransactionCallback, so the SDK's result comes back
                                // to the overridden methods below.
                                paymentService.startPaymentTransaction(PayUsingPgActivity.this, true, true, PayUsingPgActivity.this);
                            } else {
                                DialogHelper.showAlert(PayUsingPgActivity.this, "Alert !!!", "" + transaction.getString("OutputData"));
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only logged here, and the user sees no message
                            // beyond the dialog closing.
                            e.printStackTrace();
                            Log.d("zorin err", "" + e.getMessage());
                            progressDialog.dismiss();
                            progressDialog.cancel();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(PayUsingPgActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                        progressDialog.cancel();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // getParams runs when Volley builds the request body, so it reads the amount field
                // and walletType as they are at send time, not when requestChecksum was called.
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", userSession.getUniqueToken());
                params.put("MemberID", userSession.getMemberId());
                params.put("Amount", "" + amountInput.getText().toString());
                params.put("Wallet", walletType);
                params.put("Remark", "" + refNumberInput.getText() + ".PAYTM.");
                return params;
            }
        };

        // A timeout of AppConfig.requestTimeout with zero retries means Volley sends this POST
        // once and does not resend a checksum request on timeout. The 1.0 backoff multiplier has
        // no effect without retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfig.requestTimeout, 0, 1.0F));
        // A fresh request queue is created for each call rather than sharing one across the
        // activity.
        Volley.newRequestQueue(PayUsingPgActivity.this).add(stringRequest);
    }

    /**
     * Reports an outcome where the SDK returned no verified result. It posts the order, amount, a
     * reason text, status "0" and a transaction id, then shows the server's interpretation of the
     * order. Every caller in this class passes lastOrderId as both orderId and txid.
     */
    private void sendTransactionUpdate(final String orderId, final String amount, final String response, final String status, final String txid) {
        Log.d("zorin OrderID", "" + orderId);
        Log.d("zorin Amount", "" + amount);
        Log.d("zorin Resp", "" + response);
        Log.d("zorin Status", "" + status);
        Log.d("zorin TxID", "" + txid);
        // UpiTransactionUpdate is posted with the same token and member id as the other calls, so
        // the server can tie the report to the logged-in member.
        String url = userSession.getApiUrl() + "UpiTransactionUpdate";
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("zorin TransactionUpdate", "" + response);
                        try {
                            response = response.trim();
                            JSONObject paymentOrderStatus = new JSONObject(response);
                            // This endpoint's success flag is read from "ResponceStatus", spelled
                            // that way, not "Status" as in the GetCheckSum reply. The key must
                            // match the server's exact spelling, or getString throws into the
                            // catch.
                            String status = paymentOrderStatus.getString("ResponceStatus");
                            if (status.equalsIgnoreCase("True")) {
                                String trAmount = paymentOrderStatus.getString("Amount");
                                String trStatus = paymentOrderStatus.getString("OutputData");
                                String trID = paymentOrderStatus.getString("TransactionID");
                                String trOrderID = paymentOrderStatus.getString("ORDERID");
                                // Builds the receipt text from the server's view of the order. For
                                // OutputData "Failed", ID "T1", Amount "500" and ORDERID "O1", it
                                // reads "Transaction Failed", the thank-you line, the id, amount
                                // and order lines, then "Failed".
                                String details = "Transaction " + trStatus + "\nThank you for using our services\n" +
                                        "Transaction Id : " + trID + "\nAmount : " + trAmount + "\nOrder ID : " + trOrderID + "\n" + trStatus + "\n";
                                // Credit lines are appended only when OutputData equals
                                // "Successfull" in that spelling, ignoring case, so a differently
                                // spelled success status shows no credit details.
                                if (paymentOrderStatus.getString("OutputData").equalsIgnoreCase("Successfull")) {
                                    String creditTID = paymentOrderStatus.getString("CreditTID");
                                    String creditAmount = paymentOrderStatus.getString("CreditAmount");
                                    details = details + "Credit TID: " + creditTID + "\nCredit Amount : " + creditAmount + "\n";
                                }
                                // The layout and the text view are both made visible, since either
                                // may be hidden from the layout file.
                                bankDetailsLayout.setVisibility(View.VISIBLE);
                                bankDetailsText.setVisibility(View.VISIBLE);
                                bankDetailsText.setText(details);
                            } else {
                                // The application context is used for this toast and for the
                                // request queue below, so neither holds the activity after a
                                // callback arrives late.
                                Toast.makeText(PayUsingPgActivity.this.getApplicationContext(), paymentOrderStatus.getString("OutputData"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            Log.d("zorin err", "" + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(PayUsingPgActivity.this.getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                String memberId = userSession.getMemberId();
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", userSession.getUniqueToken());
                params.put("MemberID", memberId);
                params.put("OrderID", "" + orderId);
                params.put("Amount", "" + amount);
                // The reason text gets "-UPI" appended. For example, " Payment Failed Transaction
                // Cancelled " is sent as " Payment Failed Transaction Cancelled -UPI".
                params.put("Resp", response + "-UPI");
                params.put("Status", "" + status);
                params.put("TxID", "" + txid);
                return params;
            }
        };

        // Single attempt with no retries, so the same failure report is not posted twice by
        // Volley.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfig.requestTimeout, 0, 1.0F));
        Volley.newRequestQueue(PayUsingPgActivity.this.getApplicationContext()).add(stringRequest);
    }

    /**
     * Asks the server to confirm an order's real status after the SDK reports back, and shows the
     * confirmed details. The order and amount are sent as given, so the caller must supply the
     * same values the order was created with.
     */
    private void verifyPayment(final String orderId, final String amount) {
        final ProgressDialog progressDialog = new ProgressDialog(PayUsingPgActivity.this, R.style.CustomAlertDialog);
        progressDialog.setTitle("Verifying Payment ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();
        // VerifyCheckSum is given only the order id and amount; the signature check itself is done
        // on the server.
        String url = userSession.getApiUrl() + "VerifyCheckSum";
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        progressDialog.cancel();
                        Log.d("zorin VerifyCheckSum", "" + response);
                        try {
                            response = response.trim();
                            JSONObject paymentOrderStatus = new JSONObject(response);
                            String status = paymentOrderStatus.getString("ResponceStatus");
                            if (status.equalsIgnoreCase("True")) {
                                // On a confirmed reply, the reference field is cleared and the
                                // submit button is hidden. Nothing in this class makes the button
                                // visible again, so starting another payment needs the screen to
                                // be recreated.
                                refNumberInput.setText("");
                                submitButton.setVisibility(View.INVISIBLE);
                                String trAmount = paymentOrderStatus.getString("Amount");
                                String trStatus = paymentOrderStatus.getString("OutputData");
                                String trID = paymentOrderStatus.getString("TransactionID");
                                String trOrderID = paymentOrderStatus.getString("ORDERID");
                                // Same receipt layout as sendTransactionUpdate, except that the
                                // last line reads "is <status>". For example, with OutputData
                                // "Successfull" the text ends "is Successfull" and then adds the
                                // credit lines below.
                                String details = "Transaction " + trStatus + "\nThank you for using our services\n" +
                                        "Transaction Id : " + trID + "\nAmount : " + trAmount + "\nOrder ID : " + trOrderID + "\nis " + trStatus + "\n";
                                if (paymentOrderStatus.getString("OutputData").equalsIgnoreCase("Successfull")) {
                                    String creditTID = paymentOrderStatus.getString("CreditTID");
                                    String creditAmount = paymentOrderStatus.getString("CreditAmount");
                                    details = details + "Credit TID: " + creditTID + "\nCredit Amount : " + creditAmount + "\n";
                                }
                                bankDetailsLayout.setVisibility(View.VISIBLE);
                                bankDetailsText.setVisibility(View.VISIBLE);
                                bankDetailsText.setText(details);
                            } else {
                                // When ResponceStatus is not "True", only the server's OutputData
                                // is shown as a toast and the submit button stays visible.
                                Toast.makeText(PayUsingPgActivity.this, paymentOrderStatus.getString("OutputData"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            Log.d("zorin err", "" + e.getMessage());
                            progressDialog.dismiss();
                            progressDialog.cancel();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error only closes the dialog, so the user sees no message and
                        // the receipt area is left as it was.
                        progressDialog.dismiss();
                        progressDialog.cancel();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                String memberId = userSession.getMemberId();
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", userSession.getUniqueToken());
                params.put("MemberID", memberId);
                params.put("OrderID", orderId);
                params.put("Amount", amount);
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfig.requestTimeout, 0, 1.0F));
        Volley.newRequestQueue(PayUsingPgActivity.this).add(stringRequest);
    }

    /**
     * Loads the dispute contact from the AboutUs endpoint. It uses AppConfig.baseUrl instead of
     * the session API URL and sends no parameters.
     */
    private void fetchWhatsAppNumber() {
        String url = AppConfig.baseUrl + "AboutUs";
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("zorin", "response" + response);
                        JSONArray jsonArray = null;
                        try {
                            // Expects a JSON array and reads "WhatsApp" from its first element. An
                            // empty array, a non-array reply or a missing key throws into the
                            // catch, and the earlier value of whatsAppNumber is kept.
                            jsonArray = new JSONArray(response);
                            JSONObject jobj = jsonArray.getJSONObject(0);
                            whatsAppNumber = jobj.getString("WhatsApp");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // The body is deliberately empty; the endpoint is called without a token or member
                // id.
                Map<String, String> params = new HashMap<>();

                return params;
            }
        };
        // Errors from this request are ignored by the empty listener above, which again leaves the
        // current whatsAppNumber in place.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfig.requestTimeout, 0, 1.0F));
        Volley.newRequestQueue(PayUsingPgActivity.this.getApplicationContext()).add(stringRequest);
    }

    /**
     * Pre-fills the reference field with an email-like account name, and returns the last account
     * name it saw. It makes two passes: Google accounts, then all accounts. A session email longer
     * than 4 characters takes priority over account names in both passes.
     */
    private String loadGoogleAccountEmail() {
        String mails = "";
        try {
            // Each loop keeps overwriting mails, so only the last account in the returned array is
            // used. With no accounts, mails stays "" and the field is set to empty unless the
            // session email applies.
            final Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
            for (Account account : accounts) {
                mails = account.name;
            }
            // Any exception, such as a SecurityException when account access is not granted, is
            // caught and logged, and the second pass still runs.
            refNumberInput.setText(mails);
            if (userSession.getEmail().length() > 4) {
                refNumberInput.setText(userSession.getEmail());
            }
        } catch (Exception e) {
            Log.i("Exception", "Exception:" + e);
        }
        try {
            final Account[] accounts = AccountManager.get(this).getAccounts();
            for (Account account : accounts) {
                mails = account.name;
            }
            if (refNumberInput.getText().length() < 4) {
                refNumberInput.setText(mails);
                if (userSession.getEmail().length() > 4) {
                    refNumberInput.setText(userSession.getEmail());
                }
            }
        } catch (Exception e) {
            Log.i("Exception", "Exception:" + e);
        }
        // The returned value is from the second pass when it found any account, otherwise from the
        // first pass, otherwise "".
        Log.i("Exception", "mails:" + mails);
        return mails;
    }

    /**
     * Fetches PgReport and fills the list and the session balance. Each reply's rows go into a
     * fresh list, so rows are never appended to an earlier load.
     */
    private void loadTransactions() {
        // RetailerNo is the session's mobile number, sent along with the token and member id, as
        // shown in getParams below.
        String url = userSession.getApiUrl() + "PgReport";
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("zorin trans", response);
                        // A plain-text "False or No Data" reply is caught by substring before any
                        // JSON parsing, and it shows the notice text instead of a list. In that
                        // case the list keeps whatever adapter it had before.
                        if (response.contains("False or No Data")) {
                            bankDetailsText.setText(noticeText);
                            bankDetailsLayout.setVisibility(View.VISIBLE);
                        } else {
                            try {

                                String balance;
                                // The reply is one object that can hold "Table" (history rows) and
                                // "Table1" (balance). Either may be missing, and each is handled
                                // independently.
                                JSONObject jObject = new JSONObject(response);
                                if (jObject.has("Table")) {
                                    JSONArray transArray = jObject.getJSONArray("Table");
                                    // Rows are built into the list that the row click reads, so
                                    // the adapter and the click handler share the same positions.
                                    transactions = new ArrayList<PgTransaction>();
                                    for (int i = 0; i < transArray.length(); i++) {

                                        JSONObject transaction = transArray.getJSONObject(i);
                                        PgTransaction op = new PgTransaction();
                                        // SN is read as an int, and every other field as a string.
                                        // Any missing key throws, the list is not rebound, and the
                                        // Toast in the catch shows "Fail " plus the parser
                                        // message.
                                        op.setId(transaction.getInt("SN"));
                                        op.setOrderId(transaction.getString("OrderID"));
                                        op.setTid(transaction.getString("TID"));
                                        op.setDate(transaction.getString("Date"));
                                        op.setTime(transaction.getString("Time"));
                                        op.setMobile(transaction.getString("MobileNo"));
                                        op.setCompanyName(transaction.getString("CompanyName"));
                                        op.setPersonName(transaction.getString("PersonName"));
                                        op.setAmount(transaction.getString("Amount"));
                                        op.setWallet(transaction.getString("Wallet"));
                                        op.setBankName(transaction.getString("BankName"));
                                        op.setRefDetails(transaction.getString("RefDetails"));
                                        op.setStatus(transaction.getString("Status"));
                                        transactions.add(op);
                                    }
                                    // The adapter is given the application context for inflation.
                                    // Its getView still uses the activity for colors and for
                                    // starting share intents.
                                    TransactionAdapter dd = new TransactionAdapter(getApplicationContext(), transactions);
                                    transactionList.setAdapter(dd);
                                }
                                // The loop stores the balance on every row, so with several rows
                                // the last one's "balance" is what remains in the session.
                                if (jObject.has("Table1")) {
                                    JSONArray transArray = jObject.getJSONArray("Table1");
                                    for (int i = 0; i < transArray.length(); i++) {
                                        JSONObject user = transArray.getJSONObject(i);
                                        balance = "" + user.getString("balance");
                                        userSession.setBalance(balance);
                                    }
                                }
                            } catch (JSONException e) {
                                // A parse failure here can come after part of the reply was
                                // applied. For example, if "Table1" has a bad row, the history
                                // list may already be shown with new data.
                                Log.d("zorin err", "" + e.getMessage());
                                Toast.makeText(getApplicationContext(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any Volley error is reported as there being no payment activity today,
                        // whatever the actual cause.
                        Toast.makeText(PayUsingPgActivity.this.getApplicationContext(), "No payment Activity today", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", userSession.getUniqueToken());
                params.put("MemberID", userSession.getMemberId());
                params.put("RetailerNo", userSession.getMobileNumber());
                return params;
            }
        };

        // One attempt only, with AppConfig.requestTimeout as the timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfig.requestTimeout, 0, 1.0F));
        Volley.newRequestQueue(PayUsingPgActivity.this).add(stringRequest);
    }

    /**
     * Checks the reference field and the amount before a payment starts. The result is false if
     * any check fails, and later checks still run, so several errors can be set in one pass.
     */
    private boolean validateAmount() {
        boolean valid = true;

        // Whatever ValidationUtils.isValid decides about the reference field only clears the flag;
        // this method adds no message of its own for it.
        if (!ValidationUtils.isValid(refNumberInput)) {
            valid = false;
        }

        // The amount must parse as a whole number. Empty text or text such as "1500.5" throws
        // NumberFormatException, which is caught and makes the result false without setting any
        // error text.
        if (amountInput.getText() != null) {
            try {
                // Minimum for everyone is 500. For example, "499" sets the error and fails, while
                // "500" passes this check.
                if (Integer.parseInt(amountInput.getText().toString()) < 500) {
                    amountInput.setError("Amount more then 500");
                    valid = false;
                }
            } catch (Exception e) {
                valid = false;
            }

        }

        // distributors have a higher minimum amount
        if (userSession.getUserType().toLowerCase().contains("distr")) {
            // User types containing "distr" in any case must pay at least 10000. For example,
            // "5000" passes the 500 check above and then fails here with the higher-minimum error.
            try {
                if (Integer.parseInt(amountInput.getText().toString()) < 10000) {
                    amountInput.setError("Amount more then 10000");
                    valid = false;
                }
            } catch (Exception e) {
                valid = false;
            }
        }
        return valid;
    }

    /**
     * The SDK reports a cancelled payment. The server is told with status "0", and lastOrderId is
     * sent as the transaction id, since no SDK transaction id is available here.
     */
    @Override
    public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
        Log.d("zorin checksum ", "  transaction cancel " + inResponse.toString());
        sendTransactionUpdate(lastOrderId, lastAmount, " Payment Failed Transaction Cancelled ", "0", lastOrderId);
    }

    /**
     * The SDK returned a result bundle. Its STATUS, TXNID and ORDERID are read, but the server
     * decides the final state through verifyPayment, whatever STATUS says.
     */
    @Override
    public void onTransactionResponse(Bundle inResponse) {
        Log.d("zorin onTransaction", " respon true " + inResponse.toString());
        String status = inResponse.getString("STATUS");
        String transid = inResponse.getString("TXNID");
        String orderid = inResponse.getString("ORDERID");
        String txnamount = inResponse.getString("TXNAMOUNT");
        // The amount is trimmed so it matches the whole-number form sent to GetCheckSum. For
        // example, "2500.00" first becomes "2500" by removing ".00", and the ".0" replace then
        // finds nothing.
        txnamount = txnamount.replace(".00", "").replace(".0", "");
        Log.d("zorin OrderID ", " respon OrderID " + orderid);
        Log.d("zorin Amount ", " respon Amount " + txnamount);

        // Verification runs for any non-null STATUS, whether it reports success or failure, so the
        // server's record is what the user sees.
        if (status != null) {
            verifyPayment(orderid, txnamount);
        }
    }

    /**
     * A UI error in the SDK does not prove the payment failed. So the stored order is verified
     * with the server instead of being reported as failed.
     */
    @Override
    public void someUIErrorOccurred(String inErrorMessage) {
        Log.d("zorin checksum ", " ui fail respon  " + inErrorMessage);
        verifyPayment(lastOrderId, lastAmount);
    }

    /**
     * Backing out of the SDK screen is reported like a cancel, with status "0" and its own reason
     * text.
     */
    @Override
    public void onBackPressedCancelTransaction() {
        Log.d("zorin checksum ", " cancel call back respon  ");
        sendTransactionUpdate(lastOrderId, lastAmount, " Payment cancel call back Button Pressed ", "0", lastOrderId);
    }

    /**
     * Binds the views, applies the per-user-type defaults, and wires every click handler.
     * loadGoogleAccountEmail runs last, so it can read the session and write the reference field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets both this activity's action bar and the static toolbar held by DashboardActivity,
        // which must already exist when this screen opens.
        getSupportActionBar().setTitle("Payment Gateway");
        setContentView(R.layout.activity_pay_using_pg);
        retAmountLayout = (LinearLayout) findViewById(R.id.LinerRetAmount);
        bankDetailsLayout = (LinearLayout) findViewById(R.id.llBankDetails);
        bankDetailsText = (TextView) findViewById(R.id.tvBankDetails);
        emailLayout = (LinearLayout) findViewById(R.id.LayoutEmail);
        DashboardActivity.toolbar.setTitle("Payment Online");
        transactionList = (ListView) findViewById(R.id.listViewTransaction);
        userSession = new SessionStore(this);
        // The email section is shown only when the stored session email has fewer than 4
        // characters, so the user can enter one.
        if (userSession.getEmail().length() < 4) {
            emailLayout.setVisibility(View.VISIBLE);
        }
        amountInput = (EditText) findViewById(R.id.etAmt);
        amount2000Button = (Button) findViewById(R.id.btn2000);
        amount3000Button = (Button) findViewById(R.id.btn3000);
        amount4000Button = (Button) findViewById(R.id.btn4000);
        amount5000Button = (Button) findViewById(R.id.btn5000);
        amount6000Button = (Button) findViewById(R.id.btn6000);
        amount15000Button = (Button) findViewById(R.id.btn15000);
        amount20000Button = (Button) findViewById(R.id.btn20000);
        amount25000Button = (Button) findViewById(R.id.btn25000);
        amount30000Button = (Button) findViewById(R.id.btn30000);
        amount50000Button = (Button) findViewById(R.id.btn50000);
        refNumberInput = (EditText) findViewById(R.id.etRefNumber);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        regularRadio = (RadioButton) findViewById(R.id.radioRegular);
        moneyRadio = (RadioButton) findViewById(R.id.radioMoney);
        walletTypeGroup = (RadioGroup) findViewById(R.id.radioGroupWalletType);
        // The wallet choice for money transfer is disabled when DmtAllow is exactly "FALSE". The
        // comparison is case-sensitive, so "false" leaves it enabled.
        if (userSession.getValue("DmtAllow").equals("FALSE")) {
            moneyRadio.setEnabled(false);
        }
        // These two checks are exact opposites, so each user gets exactly one default.
        // Distributors start at 10000, their minimum; all others start at 1000 and see the
        // retailer amount layout.
        if (userSession.getUserType().toLowerCase().contains("distr")) {
            amountInput.setText("10000");
        }
        if (!userSession.getUserType().toLowerCase().contains("distr")) {
            retAmountLayout.setVisibility(View.VISIBLE);
            amountInput.setText("1000");
        }
        // Shown in the result area at start, after a back-button tap, and whenever PgReport
        // returns no data.
        noticeText = "1.Do not add money multiple times in a day\r\n2.UPI is free other method may attract Gateway charges please agree before transaction\r\n3.If Money Debited from your account please raise Dispute or send Screenshot of payment\r\n4.For better result please use NPCI BHIM or PhonePe or Google Pay\r\n4.Do Not Press Back Button while payment is being process";
        payModeSpinner = (Spinner) findViewById(R.id.spPayMode);
        bankDetailsText.setText(noticeText);
        backButton = (Button) findViewById(R.id.btnBack);
        // The notice is restored before leaving, so the shared text view does not keep a previous
        // receipt.
        backButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                bankDetailsText.setText(noticeText);
                onBackPressed();
            }
        });
        // Each quick-amount button sets both the amount and the button label. The TextWatcher
        // below also fires on setText and writes the same "Pay <amount>" label.
        amount2000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText("2000");
                submitButton.setText("Pay 2000");
            }
        });
        amount3000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText("3000");
                submitButton.setText("Pay 3000");
            }
        });
        amount4000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText("4000");
                submitButton.setText("Pay 4000");
            }
        });
        amount5000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText("5000");
                submitButton.setText("Pay 5000");
            }
        });
        amount6000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText("6000");
                submitButton.setText("Pay 6000");
            }
        });
        amount15000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText("15000");
                submitButton.setText("Pay 15000");
            }
        });
        amount20000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText("20000");
                submitButton.setText("Pay 20000");
            }
        });
        amount25000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText("25000");
                submitButton.setText("Pay 25000");
            }
        });
        amount30000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText("30000");
                submitButton.setText("Pay 30000");
            }
        });
        amount50000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText("50000");
                submitButton.setText("Pay 50000");
            }
        });

        // Keeps the submit label in step with the amount field as it is typed or set.
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text produces "Pay " followed by the text; for example, typing
                // "750" gives "Pay 750". Clearing the field falls through to "Pay Online".
                if (!s.equals("") && s.length() >= 1) {
                    try {
                        submitButton.setText("Pay " + amountInput.getText());
                        return;
                    } catch (Exception ex) {

                    }
                }
                submitButton.setText("Pay Online");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Opens a details dialog for the tapped history row, with a way to raise a dispute.
        transactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
                // The position indexes the same list that the current adapter was built from.
                PgTransaction transaction = transactions.get(pos);
                selectedMobile = transaction.getMobile();
                selectedStatus = transaction.getStatus();
                // Stored in the static field so the dispute button can read it. Each row click
                // rebuilds it, which discards the header added by an earlier dispute.
                paymentDetails = "Status :" + transaction.getStatus() + "\r\nBankName : " + transaction.getBankName() + "\r\nOrderID : " + transaction.getOrderId() +
                        "\r\nAmount :" + transaction.getAmount() + "\r\nWallet :" + transaction.getWallet() + "\r\nTID : " + transaction.getTid() + "\r\nDate : " + transaction.getDate() +
                        "\r\nTime :" + transaction.getTime() + "\r\nMobile : " + transaction.getMobile() + "\r\nCompany : " + transaction.getCompanyName() + "\r\nRef :" + transaction.getRefDetails() + "\r\n";
                AlertDialog.Builder builder = new AlertDialog.Builder(PayUsingPgActivity.this, R.style.CustomAlertDialog);
                builder.setTitle("Payment Details");
                builder.setMessage("" + paymentDetails);
                builder.setPositiveButton("Raise Dispute", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Completed orders are never shared as disputes, so the user is told the
                        // funds were already credited.
                        if (selectedStatus.equalsIgnoreCase("Completed")) {
                            Toast.makeText(PayUsingPgActivity.this.getApplicationContext(), "Fund allready credited to your account...", Toast.LENGTH_LONG).show();
                        } else {
                            // The header and the closing line are added around the row details, so
                            // the shared message reads as a dispute for an order that was not
                            // credited.
                            paymentDetails = "*Payment Details:*" + "\r\n" + paymentDetails + "\r\n*This Payment Order is not credited in my account*";
                            // A contact that starts with "https" is opened as a link. When more
                            // than one app can handle it, a chooser is shown.
                            if (whatsAppNumber.startsWith("https")) {
                                Intent whatsappIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(whatsAppNumber));
                                PackageManager manager = getPackageManager();
                                List<ResolveInfo> infos = manager.queryIntentActivities(whatsappIntent, PackageManager.MATCH_ALL);
                                if (infos.size() > 1) {
                                    whatsappIntent = Intent.createChooser(whatsappIntent, "Browse With..");
                                } else if (whatsappIntent.resolveActivity(getPackageManager()) == null) {
                                    // No app can open the link, so the dialog action ends quietly
                                    // without starting anything.
                                    return;
                                }
                                startActivity(whatsappIntent);
                            } else {
                                try {
                                    // Shares the dispute text to the app with package
                                    // com.whatsapp. If starting it throws, for example because the
                                    // package is not installed, the catch tries the
                                    // com.whatsapp.w4b package instead.
                                    Intent waIntent = new Intent(Intent.ACTION_SEND);
                                    waIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    waIntent.setType("text/plain");
                                    waIntent.putExtra(Intent.EXTRA_TEXT, paymentDetails);
                                    waIntent.putExtra("jid", "91" + whatsAppNumber + "@s.whatsapp.net");
                                    // Set WhatsApp Package
                                    waIntent.setPackage("com.whatsapp");
                                    startActivity(waIntent);
                                } catch (Exception e) {
                                    try {
                                        // The fallback message holds the member's name, mobile
                                        // number and distributor contact from the session, not the
                                        // payment details.
                                        String msgText = userSession.getName() + " \r\nRMN: " + userSession.getMobileNumber() + "\r\nDist: " + userSession.getDistributorName() + "\r\nDistNo: " + userSession.getDistributorNumber();
                                        Intent waIntent = new Intent(Intent.ACTION_SEND);
                                        waIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        waIntent.setType("text/plain");
                                        waIntent.putExtra(Intent.EXTRA_TEXT, msgText);
                                        waIntent.putExtra("jid", "91" + whatsAppNumber + "@s.whatsapp.net");
                                        // Set WhatsApp Business
                                        waIntent.setPackage("com.whatsapp.w4b");
                                        startActivity(waIntent);
                                    } catch (Exception e2) {
                                        // When both share attempts fail, the exception message is
                                        // shown as a toast.
                                        Toast.makeText(getApplicationContext(), e2.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    }
                });
                builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog alert = builder.create();
                // The dialog is shown only while the activity is not finishing, since showing a
                // dialog on a finishing activity can fail at the window level.
                if (!isFinishing()) {
                    alert.show();
                }
            }
        });

        // Starts a payment. It sets walletType from the radio state, validates the input, checks
        // that money transfer is allowed, and only then calls requestChecksum.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any radio state other than money transfer falls back to "Regular".
                    if (moneyRadio.isChecked()) {
                        walletType = "Money Transfer";
                    } else {
                        walletType = "Regular";
                    }
                    Log.d("zorin selectedId", "" + walletType);
                } catch (Exception e) {

                }
                if (validateAmount()) {
                    // A second guard after the radio is disabled in onCreate. If DmtAllow is
                    // "FALSE" and the Money Transfer wallet is chosen, an alert names the
                    // distributor to contact and no request is sent.
                    if (userSession.getValue("DmtAllow").equals("FALSE") && walletType.contains("Money")) {
                        DialogHelper.showAlert(PayUsingPgActivity.this, "Unavailable", "DMT service is not activated in your Account to get Activated Please Contact " + userSession.getDistributorName() + "(" + userSession.getDistributorNumber() + ")");
                    } else {
                        requestChecksum();
                    }
                }
            }
        });
        // Must run after userSession and refNumberInput are assigned above, since it reads the
        // session email and writes the field.
        loadGoogleAccountEmail();
    }

    /**
     * Reloads on every return to the foreground, for example after the SDK screen closes, so new
     * orders and the balance appear without a manual refresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadTransactions();
        fetchWhatsAppNumber();
    }

    /**
     * The SDK reported an error it could proceed past. It is sent to the server as a failed
     * attempt for the last order.
     */
    @Override
    public void onErrorProceed(String inErrorMessage) {
        Log.d("zorin checksum ", " onErrorProceed  " + inErrorMessage);
        sendTransactionUpdate(lastOrderId, lastAmount, " Error onErrorProceed Failed ", "0", lastOrderId);
    }

    /**
     * With no network, the server is still sent a failure report with status "0". That request
     * needs connectivity too, so it ends up in sendTransactionUpdate's error listener if the
     * network is still down.
     */
    @Override
    public void networkNotAvailable() {
        Log.d("zorin checksum ", " networkNotAvailable  ");
        sendTransactionUpdate(lastOrderId, lastAmount, " Error Network Not Available ", "0", lastOrderId);
    }

    /**
     * Caches one row's child views. It is stored as the row's tag, so a recycled row skips the
     * findViewById calls.
     */
    class ViewHolder {
        ImageView whatsAppIcon;
        TextView nameView, operatorView, costView, dateView, statusView, tidView, respView;
    }

    /**
     * A history row built from one PgReport "Table" entry. Its fields are named after the reply
     * keys SN, OrderID, TID, Date, Time, MobileNo, CompanyName, PersonName, Amount, Wallet,
     * BankName, RefDetails and Status.
     */
    class PgTransaction {
        int id;
        String orderId, tid, date, time, mobile, amount, wallet, bankName, refDetails, status, personName, companyName;

        public String getOrderId() {
            return orderId;
        }

        public String getTid() {
            return tid;
        }

        public String getDate() {
            return date;
        }

        public String getTime() {
            return time;
        }

        public String getMobile() {
            return mobile;
        }

        public String getAmount() {
            return amount;
        }

        public String getWallet() {
            return wallet;
        }

        public String getBankName() {
            return bankName;
        }

        public String getRefDetails() {
            return refDetails;
        }

        public String getStatus() {
            return status;
        }

        public String getCompanyName() {
            return companyName;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setWallet(String wallet) {
            this.wallet = wallet;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public void setRefDetails(String refDetails) {
            this.refDetails = refDetails;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setPersonName(String personName) {
            this.personName = personName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }
    }

    /**
     * Feeds the history ListView with one row per PgTransaction, and handles the WhatsApp icon in
     * each row.
     */
    public class TransactionAdapter extends BaseAdapter {
        Context context;
        ArrayList<PgTransaction> items;
        private LayoutInflater inflater = null;

        /**
         * The inflater comes from the given context, so rows inflate with that context's theme.
         */
        public TransactionAdapter(Context context, ArrayList<PgTransaction> items) {
            this.context = context;
            this.items = items;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * The count follows the list passed in. A later load builds a new adapter instead of
         * changing this list.
         */
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Binds one row, reusing convertView when the list passes it back. A new row is inflated
         * only when there is nothing to reuse.
         */
        @Override
        public View getView(final int i, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder viewHolder;
            // Position i maps directly to the list, so the row order is the order of the PgReport
            // reply.
            final PgTransaction transaction = (PgTransaction) items.get(i);
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.pgtransaction, null);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tvName);
                viewHolder.operatorView = (TextView) convertView.findViewById(R.id.tvOperator);
                viewHolder.costView = (TextView) convertView.findViewById(R.id.tvCost);
                viewHolder.dateView = (TextView) convertView.findViewById(R.id.tvDate);
                viewHolder.statusView = (TextView) convertView.findViewById(R.id.tvStatus);
                viewHolder.tidView = (TextView) convertView.findViewById(R.id.tvTid);
                viewHolder.respView = (TextView) convertView.findViewById(R.id.tvResp);
                viewHolder.whatsAppIcon = (ImageView) convertView.findViewById(R.id.imgWhatsApp);
                // The holder is saved on the new row, so the else branch can recover it when this
                // view is recycled.
                convertView.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            // The order id is shown with an "M-" prefix, and the time field goes into the view
            // bound as the date.
            viewHolder.nameView.setText("M-" + transaction.getOrderId());
            viewHolder.operatorView.setText(transaction.getBankName());
            viewHolder.costView.setText(transaction.getAmount());
            viewHolder.dateView.setText(transaction.getTime());
            viewHolder.statusView.setText(transaction.getStatus());
            viewHolder.tidView.setText("" + transaction.getTid());
            viewHolder.respView.setText("" + transaction.getRefDetails());

            // Only a status of "Completed", ignoring case, gets the primary dark color; any other
            // status is shown in red.
            if (transaction.getStatus().equalsIgnoreCase("Completed")) {
                viewHolder.statusView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                viewHolder.statusView.setTextColor(Color.RED);
            }
            final String status = transaction.getStatus();
            // The dispute text is built while the row is bound, so the icon click shares the
            // values this row had at that moment.
            final String shareText = "*Payment Details:*" + "\r\n" + "Status :" + transaction.getStatus() + "\r\nBankName : " + transaction.getBankName() + "\r\nOrderID : " + transaction.getOrderId() +
                    "\r\nAmount :" + transaction.getAmount() + "\r\nWallet :" + transaction.getWallet() + "\r\nTID : " + transaction.getTid() + "\r\nDate : " + transaction.getDate() +
                    "\r\nTime :" + transaction.getTime() + "\r\nMobile : " + transaction.getMobile() + "\r\nCompany : " + transaction.getCompanyName() + "\r\nRef :" + transaction.getRefDetails() + "\r\n" +
                    "\r\n*This Payment Order is not credited in my account*";

            // A new listener is set on every bind, replacing the one from the view's earlier row,
            // so a recycled view shares its current row.
            viewHolder.whatsAppIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Matches the dialog path: completed orders only get the already-credited
                    // notice.
                    if (status.equalsIgnoreCase("Completed")) {
                        Toast.makeText(PayUsingPgActivity.this.getApplicationContext(), "Fund allready credited to your account...", Toast.LENGTH_LONG).show();
                    } else {
                        // A link contact is opened straight away here, with no chooser or handler
                        // check, unlike the dialog's dispute button.
                        if (whatsAppNumber.startsWith("https")) {
                            Intent whatsappIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(whatsAppNumber));
                            whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            startActivity(whatsappIntent);
                        } else {
                            // Same two-step share as the dialog: first com.whatsapp with the row
                            // details, then com.whatsapp.w4b with the session contact text if the
                            // first one throws.
                            try {
                                Intent waIntent = new Intent(Intent.ACTION_SEND);
                                waIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                waIntent.setType("text/plain");
                                waIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                                waIntent.putExtra("jid", "91" + whatsAppNumber + "@s.whatsapp.net");
                                // Set WhatsApp Package
                                waIntent.setPackage("com.whatsapp");
                                startActivity(waIntent);
                            } catch (Exception e) {
                                try {
                                    String msgText = userSession.getName() + " \r\nRMN: " + userSession.getMobileNumber() + "\r\nDist: " + userSession.getDistributorName() + "\r\nDistNo: " + userSession.getDistributorNumber();
                                    Intent waIntent = new Intent(Intent.ACTION_SEND);
                                    waIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    waIntent.setType("text/plain");
                                    waIntent.putExtra(Intent.EXTRA_TEXT, msgText);
                                    waIntent.putExtra("jid", "91" + whatsAppNumber + "@s.whatsapp.net");
                                    // Set WhatsApp Business
                                    waIntent.setPackage("com.whatsapp.w4b");
                                    startActivity(waIntent);
                                } catch (Exception e2) {
                                    Toast.makeText(getApplicationContext(), e2.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
            });
            return convertView;
        }
    }
}
