/*
 * Runs a wallet top-up through UPI: the user sets an amount and wallet type, then picks an app in
 * the grid, and that choice itself starts the payment. startPayment checks the amount against role
 * minimums and the DmtAllow setting. requestPaytmChecksum then asks the backend for an order and
 * stores its id, amount and callback URL in static fields. startUpiGatewayPayment sends those
 * values to the gateway's create_order endpoint and opens the returned payment_url in
 * webViewActivityMrobo, while upiResultLauncher maps a UPI app's result to a status code that
 * recordTransaction reports back. Each onResume reloads the PgReport list and the support contact,
 * and tapping a row offers a dispute message built from that row.
 */
package com.talvedor.Retailer;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import app.dashboard.AppConfig;
import app.dashboard.DialogHelper;
import app.dashboard.SessionStore;
import app.dashboard.ValidationUtils;

import com.talvedor.R;
import com.talvedor.webViewActivityMrobo;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayUPIActivityPaytm extends AppCompatActivity {
    EditText amountInput;
    EditText refNumberInput;
    Button submitButton,backButton,amountButton2000,amountButton3000,amountButton4000,amountButton5000,amountButton6000,amountButton15000,amountButton20000,amountButton25000,amountButton30000,amountButton50000;
    TextView bankDetailsText;
    LinearLayout bankDetailsLayout,emailLayout,retAmountLayout;
    /**
     * Static, so these survive across instances of the activity. They are written only when a
     * GetCheckSumPaytmQR reply has Status "True". Until then they hold empty strings, and
     * startUpiGatewayPayment and the UPI result callback read them as the current order.
     */
    private static String lastOrderId = "", lastAmount = "", lastCallbackUrl = "";

    /**
     * Set by onUpiAppSelected from the tapped grid entry. The label becomes part of the Remark
     * sent for the checksum and of the reference text built when a UPI app returns a result.
     */
    private static String selectedAppPackage = "";
    private static String selectedAppLabel = "";
    ListView transactionList;
    ArrayList<TransactionItem> transactions;
    GridView upiAppGrid;
    RadioGroup walletRadioGroup;
    RadioButton radioRegular, radioMoney;
    Spinner payModeSpinner;
    /**
     * Recomputed by startPayment from radioMoney on every attempt, so it is either "Regular" or
     * "Money Transfer". It is sent as the Wallet field and as the prefix of p_info.
     */
    String walletType = "Regular";
    SessionStore session;
    String paymentInstructions="";
    /**
     * Rebuilt by loadUpiApps and indexed by grid position in onUpiAppSelected, so its order must
     * stay the same as the list given to UpiAppAdapter.
     */
    ArrayList<UpiAppInfo> upiApps = new ArrayList<>();
    public static String paymentDetailsText = "";
    /**
     * Holds this default until loadSupportNumber replaces it with the server's WhatsApp value. A
     * value starting with "https" is opened as a link; any other value is prefixed with 91 and
     * used as the chat jid.
     */
    String supportWhatsAppNumber = "9000000000";
    /**
     * Static and rebuilt on every click on a transaction row; the "Raise Dispute" button of the
     * dialog that follows reads these values.
     */
    public static String selectedMobile = "",  selectedStatus="";
    List<Map<String, Object>> requestParams = new ArrayList<>();

    /**
     * Posts the member, amount, wallet and remark to GetCheckSumPaytmQR. If the reply's Status is
     * "True", it copies the order fields into the static last* fields and continues with
     * startUpiGatewayPayment. Any other status shows the server's OutputData text in an alert.
     * Network and parse failures only toast and close the progress dialog.
     */
    private void requestPaytmChecksum() {
        Log.d("dbg email2", ""+refNumberInput.getText().toString());
        // The dialog can be cancelled, and it is dismissed on a response, on a JSON failure and on
        // a network error, so no path leaves it showing.
        final ProgressDialog progress = new ProgressDialog(this,R.style.CustomAlertDialog );
        progress.setTitle("Processing Payment Gateway ");
        progress.setMessage("Please Wait..");
        progress.setIcon(R.drawable.notification);
        progress.setCancelable(true);
        progress.show();
        Request<String> apiRequest = new StringRequest(Request.Method.POST, session.getBaseUrl() + "GetCheckSumPaytmQR", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress.dismiss();
                Log.d("dbg GetCheckSum", "" + response);
                Log.d("dbg MemberID",session.getMemberId());
                Log.d("dbg Amount",""+amountInput.getText());
                Log.d("dbg Wallet",""+payModeSpinner.getSelectedItem());
                Log.d("dbg Remark",""+refNumberInput.getText());
                try {
                    // Some replies come as a one-element array. Stripping "[{" and "}]" turns, for
                    // example, [{"Status":"True"}] into {"Status":"True"} so that it parses as a
                    // single object.
                    JSONObject jObject = new JSONObject(response.trim().replace("[{", "{").replace("}]", "}").trim());
                    String status = jObject.getString("Status");
                    // The comparison ignores case and expects the text "True"; "False" or any
                    // other value takes the alert path. A missing Status key throws JSONException
                    // and ends in the catch below.
                    if (status.equalsIgnoreCase("True")) {
                        // Collects the gateway fields under their request names, renaming
                        // CHECK_SUM to CHECKSUMHASH. Every getString throws if its key is missing,
                        // which rejects the whole reply.
                        HashMap<String, String> paramMap = new HashMap<String, String>();
                        paramMap.put("MID", jObject.getString("MID"));
                        paramMap.put("CHANNEL_ID", jObject.getString("CHANNEL_ID"));
                        paramMap.put("INDUSTRY_TYPE_ID", jObject.getString("INDUSTRY_TYPE_ID"));
                        paramMap.put("WEBSITE", jObject.getString("WEBSITE"));
                        paramMap.put("EMAIL", jObject.getString("EMAIL"));
                        paramMap.put("MOBILE_NO", jObject.getString("MOBILE_NO"));
                        paramMap.put("CUST_ID", jObject.getString("CUST_ID"));
                        paramMap.put("ORDER_ID", jObject.getString("ORDER_ID"));
                        paramMap.put("TXN_AMOUNT", jObject.getString("TXN_AMOUNT"));
                        paramMap.put("CALLBACK_URL", jObject.getString("CALLBACK_URL"));
                        paramMap.put("CHECKSUMHASH", jObject.getString("CHECK_SUM"));
                        // These must be set before startUpiGatewayPayment runs, because it sends
                        // lastOrderId as client_txn_id and lastAmount as amount. The UPI result
                        // callback also reports against these same values.
                        lastOrderId = jObject.getString("ORDER_ID");
                        jObject.getString("MOBILE_NO");
                        lastAmount = jObject.getString("TXN_AMOUNT");
                        lastCallbackUrl = jObject.getString("CALLBACK_URL");
                        // Both keys are required: a reply without UPI_ID or UPI_NAME throws here,
                        // before startUpiGatewayPayment is called, even though the values are only
                        // logged.
                        String upiId = jObject.getString("UPI_ID");
                        String upiName = jObject.getString("UPI_NAME");
                        Log.d("dbg UPI_ID", ""+upiId);
                        Log.d("dbg UPI_NAME", ""+upiName);
                        startUpiGatewayPayment();
                    } else {
                        DialogHelper.showAlert(PayUPIActivityPaytm.this, "Alert !!!", "" + jObject.getString("OutputData"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("dbg err", "" + e.getMessage());
                    progress.dismiss();
                    Toast.makeText(getApplicationContext(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {

                // The text comes from ValidationUtils and is toasted. No retry happens, because
                // the policy below allows none.
                String errMessage = ValidationUtils.getErrorMessage(error);
                Toast.makeText(getApplicationContext(), errMessage, Toast.LENGTH_SHORT).show();
                progress.dismiss();
            }
        }) {

            // Volley calls getParams when it encodes the form body at dispatch, so the amount and
            // remark are read from the inputs at send time. Example remark with reference "R1" and
            // app label "AppX": "R1-PatmQR-AppX.PAYTM.".
            @Override
            protected Map<String, String> getParams() {
                String uniqueToken = session.getUniqueToken();
                String memberId = session.getMemberId();
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", uniqueToken);
                params.put("MemberID", memberId);
                params.put("Amount",""+ amountInput.getText());
                params.put("Wallet",""+walletType);
                params.put("Remark",""+refNumberInput.getText()+"-PatmQR-"+selectedAppLabel+".PAYTM.");
                return params;
            }
        };
        // AppConfig.TIMEOUT_MS is the socket timeout. Zero retries means a slow POST is never sent
        // a second time, and 1.0f is the backoff multiplier.
        apiRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfig.TIMEOUT_MS,
                0,
                1.0f));

        // A new RequestQueue is created on the application context for each call.
        Volley.newRequestQueue(getApplicationContext()).add(apiRequest);
    }

    /**
     * Distributors must pay at least this amount; startPayment and validateAmount both read it.
     */
    private int distributorMinAmount = 10000;
    /**
     * Floor for every role, checked first in validateAmount.
     */
    private int minUpiAmount = 10;

    /**
     * Shared by the submit button and by grid selection. It resets the details text, derives
     * walletType, and validates the amount. It blocks Money Transfer when DmtAllow is "FALSE",
     * then calls requestPaytmChecksum once the role's minimum is met.
     */
    private void startPayment() {
        bankDetailsText.setText("");
        if (radioMoney.isChecked()) {
            walletType = "Money Transfer";
        } else {
            walletType = "Regular";
        }
        Log.d("dbg selectedId",""+walletType);

        // When validateAmount fails it has already set an error on the field where it could, and
        // nothing else happens here.
        if (validateAmount()) {
            Log.d("dbg DmtAllow",session.getSetting("DmtAllow"));
            Log.d("dbg email",refNumberInput.getText().toString());
            String amountStr = amountInput.getText().toString().trim();
            // The check is an exact, case-sensitive match on "FALSE". The inner if has no braces
            // and blocks only a wallet type containing "Money"; Regular payments go on.
            if (session.getSetting("DmtAllow").equals("FALSE"))
                if (walletType.contains("Money")) {
                    DialogHelper.showAlert(this, "Unavailable", "DMT service is not activated in your Account to get Activated Please Contact " + session.getDistributorName() + "(" + session.getDistributorNumber() + ")");
                    return;
                }
            // validateAmount has already parsed this text without error, so whole numbers pass. A
            // decimal such as "10.5" never reaches this point because that parse fails there.
            int amount = 0;
            try {
                amount = Integer.parseInt(amountStr);
            } catch (NumberFormatException nfe) {
            }
            // A role counts as distributor when its lower-cased text contains "distr".
            // Distributors go ahead at 10000 or more, any other role at 1 or more, and each
            // successful branch returns before the dialog.
            if (session.getRole().toLowerCase().contains("distr")) {
                if (amount >= distributorMinAmount) {
                    requestPaytmChecksum();
                    return;
                }
            }
            else{
                if (amount >= 1){
                    requestPaytmChecksum();
                    return;
                }
            }
            // Builds an error naming the failed minimum. If neither message condition holds, the
            // dialog shows only its title and an Ok button.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
            builder.setTitle("Error");
            if (session.getRole().toLowerCase().contains("distr") && amount < distributorMinAmount) {
                builder.setMessage("Minimum Amount Requirement " + distributorMinAmount + " for Distributor");
            }
            if (!session.getRole().toLowerCase().contains("distr") && amount < minUpiAmount) {
                builder.setMessage("Minimum Amount Requirement " + minUpiAmount + " for UPI");
            }
            builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create().show();
        }
    }

    /**
     * Reports a UPI outcome to UpiTransactionUpdate. Status is "1" for success, "2" for pending
     * and "0" for failed or cancelled, and Resp gets a "-UPI" suffix. A confirmed reply shows the
     * transaction details in bankDetailsText; a refused one toasts OutputData.
     */
    private void recordTransaction(String orderId, String amount, String response, String status, String bankTrnxId) {
        Log.d("dbg OrderID","" + orderId);
        Log.d("dbg Amount","" + amount);
        Log.d("dbg Resp","" + response);
        Log.d("dbg Status","" + status);
        Log.d("dbg TxID","" + bankTrnxId);
        Request<String> apiRequest = new StringRequest(Request.Method.POST, session.getBaseUrl() + "UpiTransactionUpdate", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("dbg TransactionUpdate", "" + response);
                try {
                    // Unlike the checksum reply, this one is parsed as a bare object with no array
                    // stripping. The status key is read as ResponceStatus, spelled exactly as
                    // here.
                    JSONObject jObject = new JSONObject(response.trim());
                    String status = jObject.getString("ResponceStatus");
                    if (status.equalsIgnoreCase("True")) {
                        String outputData = jObject.getString("OutputData");
                        // Lists OutputData twice, once after "Transaction" and once on its own
                        // line, plus the transaction id, amount and order id.
                        String details = "Transaction " + jObject.getString("OutputData") + "\nThank you for using our services\nTransaction Id : " + jObject.getString("TransactionID") + "\nAmount : " + jObject.getString("Amount") + "\nOrder ID : " + jObject.getString("ORDERID") + "\n" + jObject.getString("OutputData") + "\n";
                        // The credit lines are added only when OutputData equals "Successfull",
                        // ignoring case; any other outcome shows just the base details.
                        if (outputData.equalsIgnoreCase("Successfull"))
                            details += "Credit TID: " + jObject.getString("CreditTID") + "\nCredit Amount : " + jObject.getString("CreditAmount") + "\n";
                        bankDetailsLayout.setVisibility(View.VISIBLE);
                        bankDetailsText.setVisibility(View.VISIBLE);
                        bankDetailsText.setText(details);
                    } else {
                        Toast.makeText(getApplicationContext(), jObject.getString("OutputData"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, so the user sees nothing.
                    Log.d("dbg err", "" + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                String errMessage = ValidationUtils.getErrorMessage(error);
                Toast.makeText(getApplicationContext(), errMessage, Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                String uniqueToken = session.getUniqueToken();
                String memberId = session.getMemberId();
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", uniqueToken);
                params.put("MemberID", memberId);
                params.put("OrderID", ""+ orderId);
                params.put("Amount", ""+ amount);
                params.put("Resp", response+"-UPI");
                params.put("Status", ""+ status);
                params.put("TxID", ""+ bankTrnxId);
                return params;
            }
        };

        // A fixed 30-second timeout rather than AppConfig.TIMEOUT_MS, still with no retries.
        apiRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                1.0f));
        Volley.newRequestQueue(getApplicationContext()).add(apiRequest);
    }


    // Reports the result returned by the UPI app: 1 = success, 2 = pending, 0 = failed or cancelled
    ActivityResultLauncher<Intent> upiResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            // Extras are read only for RESULT_OK. Any other code is reported as
                            // failed with the code in the text; for example RESULT_CANCELED (0)
                            // gives "0 Payment failed".
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                Log.d("dbg UPIResult2", "onActivityResult1: " + result);
                                // Example start with label "AppX" and order "123":
                                // "UPI-AppX-ORN-123-"; the UPI app's response text is appended to
                                // it below.
                                String reference = "UPI-" + selectedAppLabel + "-ORN-" + lastOrderId + "-";
                                String upiResult = "null";
                                String transStatus = "";
                                String upiResultCode = "null";
                                try {
                                    // If the result carries no Intent, getData() is null and this
                                    // call throws. The outer catch then reports the payment as
                                    // failed with its result code.
                                    Bundle bundle = result.getData().getExtras();
                                    upiResultCode=""+result.getResultCode();
                                    Log.d("dbg requestCode", result.getResultCode() + "");
                                    if (bundle != null) {
                                        // The "response" extra is the text the UPI app returned.
                                        // It is matched below, ignoring case, for "status=success"
                                        // or "status=pending".
                                        upiResult = bundle.getString("response");
                                        Log.d("dbg UPIResult", "onActivityResult1: " + upiResult);
                                        try {
                                            // String concatenation turns a null response into the
                                            // text "null" rather than throwing.
                                            reference += upiResult;
                                        } catch (Exception ex) {
                                        }
                                        try {
                                            // Every "&" becomes "|"; for example
                                            // "txnId=T1&Status=SUCCESS" becomes
                                            // "txnId=T1|Status=SUCCESS".
                                            reference = reference.replace("&", "|");
                                        } catch (Exception ex) {
                                        }
                                        // When the response extra is missing, upiResult is null
                                        // and toLowerCase throws. That case ends in the outer
                                        // catch and is reported as failed.
                                        if (upiResult != "null" && upiResult.toLowerCase().contains("status=success")) {
                                            transStatus = "1";
                                            Log.d("dbg UPI", "UPI Payment successfull");
                                            // On success the same reference string is sent as both
                                            // Resp and TxID.
                                            recordTransaction(lastOrderId, lastAmount, reference, transStatus, reference);
                                            return;
                                        } else if (upiResult != "null" && upiResult.toLowerCase().contains("status=pending")) {
                                            transStatus = "2";
                                            Log.d("dbg UPI", "UPI Payment is PENDING");
                                            recordTransaction(lastOrderId, lastAmount, reference+" Payment pending resultCode-"+upiResultCode, transStatus, reference+" Payment pending resultCode-"+upiResultCode);
                                            return;
                                        } else {
                                            transStatus = "0";
                                            Log.d("dbg UPI", "UPI Payment is failed");
                                            recordTransaction(lastOrderId, lastAmount, reference+" Payment failed resultCode-"+upiResultCode, transStatus, reference+" Payment failed resultCode-"+upiResultCode);
                                            return;
                                        }
                                    } else {
                                        // An OK result with no extras at all is reported as status
                                        // "0" with the text "Payment cancelled by user".
                                        transStatus = "0";
                                        Log.d("dbg UPI", "onActivityResult2: Return data is null");
                                        reference += " Payment cancelled by user";
                                        recordTransaction(lastOrderId, lastAmount, reference, transStatus, reference);
                                    }

                                } catch (Exception ex) {
                                    // RESULT_OK is -1, so this path produces, for example,
                                    // "UPI-AppX-ORN-123-resultCode:-1 Payment failed".
                                    transStatus = "0";
                                    reference+="resultCode:" + result.getResultCode();
                                    recordTransaction(lastOrderId, lastAmount, reference+" Payment failed", transStatus, reference+" Payment failed");
                                }
                            }
                            else {
                                recordTransaction(lastOrderId, lastAmount, result.getResultCode() + " Payment failed", "0", result.getResultCode() + " Payment failed");
                            }
                        }
                    });

    private Activity attachedActivity;

    // Lists the installed apps that can handle a UPI payment link, plus an "Other App" entry
    private void loadUpiApps() {
        // Both lists are replaced on every call, so calling it again rebuilds the grid instead of
        // adding duplicate entries.
        requestParams = new ArrayList<>();
        upiApps = new ArrayList<>();
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("upi://pay?pa=test@upi&pn=Test&tn=GetAllApps&am=10.00&cu=INR&mode=04"));
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
            if (attachedActivity == null)
                Log.d("dbg_missing", "No attached activity found!");

            PackageManager pm = getPackageManager();
            // Each ResolveInfo is one activity that can handle the link; the entry's package name,
            // label and icon are read from its package.
            List<ResolveInfo> apps = getPackageManager().queryIntentActivities(i, 0);
            for (ResolveInfo ri : apps) {
                UpiAppInfo app = new UpiAppInfo();
                try {
                    String packageName = ri.activityInfo.packageName;
                    // A failure for one app toasts a message starting with "1." and skips only
                    // that app; the other apps are still listed.
                    ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    String label = (String) pm.getApplicationLabel(ai);
                    Drawable icon = pm.getApplicationIcon(packageName);
                    // The icon is turned into a Bitmap so that UpiAppAdapter can show it with
                    // setImageBitmap.
                    Bitmap bitmap = drawableToBitmap(icon);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    UpiAppInfo upiApp = new UpiAppInfo();
                    upiApp.setLabel(label);
                    upiApp.setPackageName(packageName);
                    upiApp.setIcon(bitmap);
                    Log.d("dbg PackageName",""+label);
                    upiApps.add(upiApp);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(getApplicationContext(), "1." + ex.getMessage(), Toast.LENGTH_LONG).show();
                    continue;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(getApplicationContext(), "2." + ex.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // The "Other App" entry is always appended last, with package "OTHER" and the upi
            // drawable, so its grid position is upiApps.size() - 1.
            UpiAppInfo upiApp = new UpiAppInfo();
            upiApp.setLabel("Other App");
            upiApp.setPackageName("OTHER");
            upiApp.setIcon(BitmapFactory.decodeResource(getApplication().getResources(),
                    R.drawable.upi));
            upiApps.add(upiApp);
            // The adapter gets the same upiApps list that onUpiAppSelected indexes, so a tapped
            // grid position maps to the right app.
            UpiAppAdapter upiAppAdapter = new UpiAppAdapter(getApplicationContext(), upiApps);
            upiAppGrid.setAdapter(upiAppAdapter);
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(getApplicationContext(), "3." + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Renders any Drawable at its intrinsic size onto a new ARGB_8888 bitmap. A drawable with no
     * intrinsic size reports -1, and createBitmap then throws IllegalArgumentException, which
     * loadUpiApps catches for that app.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(bitmap);
        // The bounds must cover the whole canvas; otherwise the drawable draws at its default
        // bounds and may leave the bitmap empty.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Called from the grid's click listener with the tapped position. It stores the app's package
     * and label, then runs startPayment at once, so choosing an app also submits the payment.
     */
    public void onUpiAppSelected(int position) {
        UpiAppInfo app = upiApps.get(position);
        selectedAppPackage = app.getPackageName();
        selectedAppLabel = app.getLabel();
        startPayment();
    }

    /**
     * One row of the PgReport table. Every field is kept as the server's string except sn;
     * loadTransactions fills them and both the row views and the details dialog read them.
     */
    class TransactionItem {
        int sn;
        String orderId;
        String tid;
        String date;
        String time;
        String mobile;
        String company;
        String personName;
        String amount;
        String wallet;
        String bankName;
        String refDetails;
        String status;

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

        public String getStatus() {
            return status;
        }
        public void setStatus(String status) {
            this.status = status;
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
     * Caches the views of one pgtransaction row so that a recycled row skips findViewById.
     */
    class TransactionViewHolder {
        TextView nameView;
        TextView operatorView;
        TextView costView;
        TextView dateView;
        TextView statusView;
        TextView tidView;
        TextView respView;
        ImageView whatsAppView;
    }

    /**
     * Binds TransactionItem rows to pgtransaction views and attaches a per-row dispute action to
     * the WhatsApp icon.
     */
    public class TransactionAdapter extends BaseAdapter {
        Context context;
        ArrayList<TransactionItem> rowItems;
        private LayoutInflater inflater;

        public TransactionAdapter(Context context, ArrayList<TransactionItem> items) {
            this.context = context;
            this.rowItems = items;
            inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return rowItems.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the position itself, not the item; the list's click handler looks items up
            // in transactions by position instead.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TransactionViewHolder mainViewholder = null;
            TransactionItem rowItem = rowItems.get(position);
            // Rows are inflated only when there is no recycled view, and the holder is kept in the
            // view's tag for reuse.
            if (convertView == null) {
                mainViewholder = new TransactionViewHolder();
                convertView = inflater.inflate(R.layout.pgtransaction, null);
                mainViewholder.nameView = (TextView) convertView.findViewById(R.id.tvName);
                mainViewholder.operatorView = (TextView) convertView.findViewById(R.id.tvOperator);
                mainViewholder.costView = (TextView) convertView.findViewById(R.id.tvCost);
                mainViewholder.dateView = (TextView) convertView.findViewById(R.id.tvDate);
                mainViewholder.statusView = (TextView) convertView.findViewById(R.id.tvStatus);
                mainViewholder.tidView = (TextView) convertView.findViewById(R.id.tvTid);
                mainViewholder.respView = (TextView) convertView.findViewById(R.id.tvResp);
                mainViewholder.whatsAppView = (ImageView) convertView.findViewById(R.id.imgWhatsApp);
                convertView.setTag(mainViewholder);
            } else {
                mainViewholder = (TransactionViewHolder) convertView.getTag();
            }
            // The order id is shown with an "M-" prefix.
            mainViewholder.nameView.setText("M-" + rowItem.getOrderId());
            mainViewholder.operatorView.setText(rowItem.getBankName());
            mainViewholder.costView.setText(rowItem.getAmount());
            mainViewholder.dateView.setText(rowItem.getTime());
            mainViewholder.statusView.setText(rowItem.getStatus());
            mainViewholder.tidView.setText("" + rowItem.getTid());
            mainViewholder.respView.setText("" + rowItem.getRefDetails());
            // A status of "Completed", in any case, is coloured colorPrimaryDark; every other
            // status is red.
            if (rowItem.getStatus().equalsIgnoreCase("Completed")) {
                mainViewholder.statusView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            } else
                mainViewholder.statusView.setTextColor(Color.RED);

            // Captured per bind, so the click listener set below uses this row's status and text
            // even after the view is reused for another row, because each bind sets a new
            // listener.
            String status = rowItem.getStatus();
            String paymentDetails = "*Payment Details:*\r\nStatus :" + rowItem.getStatus() + "\r\nBankName : " + rowItem.getBankName() + "\r\nOrderID : " + rowItem.getOrderId() + "\r\nAmount :" + rowItem.getAmount() + "\r\nWallet :" + rowItem.getWallet() + "\r\nTID : " + rowItem.getTid() + "\r\nDate : " + rowItem.getDate() + "\r\nTime :" + rowItem.getTime() + "\r\nMobile : " + rowItem.getMobile() + "\r\nCompany : " + rowItem.getCompany() + "\r\nRef :" + rowItem.getRefDetails() + "\r\n\r\n*This Payment Order is not credited in my account*";
            mainViewholder.whatsAppView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (status.equalsIgnoreCase("Completed")) {
                        Toast.makeText(getApplicationContext(), "Fund allready credited to your account...", Toast.LENGTH_LONG).show();
                    } else {
                        // supportWhatsAppNumber is read when the icon is tapped, so a value loaded
                        // later by loadSupportNumber still applies.
                        if (supportWhatsAppNumber.startsWith("https")) {
                            Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(supportWhatsAppNumber));
                            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            startActivity(sendIntent);
                        } else {
                            // startActivity throws ActivityNotFoundException when the com.whatsapp
                            // package is not installed. That moves control to the com.whatsapp.w4b
                            // attempt below.
                            try {
                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, paymentDetails);
                                sendIntent.putExtra("jid", "91" + supportWhatsAppNumber + "@s.whatsapp.net");
                                sendIntent.setPackage("com.whatsapp");
                                startActivity(sendIntent);
                            } catch (Exception ex) {
                                // Fall back to WhatsApp Business
                                try {
                                    // The fallback sends the session's company, retailer and
                                    // distributor details instead of this row's payment details.
                                    String whatsAppUrl = session.getCompanyName() + " \r\nRMN: " + session.getRetailerNo() + "\r\nDist: " + session.getDistributorName() + "\r\nDistNo: " + session.getDistributorNumber();
                                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    sendIntent.setType("text/plain");
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, whatsAppUrl);
                                    sendIntent.putExtra("jid", "91" + supportWhatsAppNumber + "@s.whatsapp.net");
                                    sendIntent.setPackage("com.whatsapp.w4b");
                                    startActivity(sendIntent);
                                } catch (Exception ex2) {
                                    Toast.makeText(getApplicationContext(), ex2.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
            });
            return convertView;
        };
    }

    /**
     * Posts with no parameters to AppConfig.API_BASE_URL, not the session base URL, and reads the
     * WhatsApp field of the first array element. Network errors are ignored, so the previous value
     * stays.
     */
    private void loadSupportNumber() {
        Request<String> apiRequest = new StringRequest(Request.Method.POST, AppConfig.API_BASE_URL + "AboutUs", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("dbg", "response" + response);
                try {
                    // Expects a JSON array. An empty array makes getJSONObject(0) throw, which is
                    // caught, and the number stays unchanged.
                    JSONArray data = new JSONArray(response);
                    JSONObject jsonObject = data.getJSONObject(0);
                    supportWhatsAppNumber = jsonObject.getString("WhatsApp");
                } catch (org.json.JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        apiRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfig.TIMEOUT_MS, 0, 1.0f));
        Volley.newRequestQueue(getApplicationContext()).add(apiRequest);
    }
    /**
     * Caches the label and image views of one grid_itom cell.
     */
    class UpiAppViewHolder {
        TextView labelView;
        ImageView imgView;
    }

    /**
     * Binds UpiAppInfo entries to grid_itom cells. Positions follow the list passed in, which
     * loadUpiApps makes the same list that onUpiAppSelected indexes.
     */
    public class UpiAppAdapter extends BaseAdapter {
        Context context;
        ArrayList<UpiAppInfo> rowItems;
        private LayoutInflater inflater;

        public UpiAppAdapter(Context context, ArrayList<UpiAppInfo> items) {
            this.context = context;
            this.rowItems = items;
            inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return rowItems.size();
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            UpiAppViewHolder mainViewholder = null;
            UpiAppInfo rowItem = rowItems.get(position);
            if (convertView == null) {
                mainViewholder = new UpiAppViewHolder();
                convertView = inflater.inflate(R.layout.grid_itom, null);

                mainViewholder.labelView = (TextView) convertView.findViewById(R.id.textViewGridItom);
                mainViewholder.imgView = (ImageView) convertView.findViewById(R.id.imageViewGridItom);

                convertView.setTag(mainViewholder);
            } else {
                mainViewholder = (UpiAppViewHolder) convertView.getTag();
            }
            mainViewholder.labelView.setText("" + rowItem.getLabel());
            mainViewholder.imgView.setImageBitmap(rowItem.getIcon());
            return convertView;
        };
    }

    /**
     * Pre-fills the reference field. It first tries Google-type accounts, then any account if the
     * text is still shorter than 4 characters, then the session email if that is longer than 5,
     * and otherwise shows emailLayout. Each loop keeps the last account's name; with accounts "a"
     * and "b" the field gets "b". It returns the last name found, or "".
     */
    private String fetchAccountEmail() {
        String mailId = "";
        try {
            Account[] accounts = AccountManager.get(getApplicationContext()).getAccountsByType("com.google");
            for (Account account : accounts) {
                mailId = account.name;
            }
            // This runs even when no Google account exists, writing "" into the field.
            refNumberInput.setText(mailId);
        } catch (Exception ex) {
            // Errors from the account lookup, such as a missing permission, are only logged and
            // the next source is tried.
            Log.i("Exception", "Exception:" + ex);
        }
        try {
            Account[] accounts = AccountManager.get(getApplicationContext()).getAccounts();
            for (Account account : accounts) {
                mailId = account.name;
            }
            // Text shorter than 4 characters counts as unset, so the first source is not
            // overwritten by a later one.
            if (refNumberInput.getText().length() < 4)
                refNumberInput.setText(mailId);
        } catch (Exception ex) {
            Log.i("Exception", "Exception:" + ex);
        }
        // The session email is used only when it is longer than 5 characters; otherwise
        // emailLayout is shown for manual entry.
        if (refNumberInput.getText().length() < 4) {
            if (session.getEmail().length() > 5)
                refNumberInput.setText(session.getEmail());
            else emailLayout.setVisibility(View.VISIBLE);
        }
        Log.i("Exception", "mails:" + mailId);
        return mailId;
    }

    /**
     * Loads the PgReport data for the member. "Table" rows become the transaction list and its
     * adapter, and each "Table1" row overwrites the session balance, so the last row wins. A reply
     * containing "False or No Data" only shows bankDetailsLayout and leaves the list as it was.
     */
    private void loadTransactions() {
        Request<String> apiRequest = new StringRequest(Request.Method.POST, session.getBaseUrl() + "PgReport", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("dbg trans", response);
                if (response.contains("False or No Data")) {
                    bankDetailsLayout.setVisibility(View.VISIBLE);
                    return;
                }
                try {
                    JSONObject jObject = new JSONObject(response);
                    if (jObject.has("Table")) {
                        JSONArray data = jObject.getJSONArray("Table");
                        // transactions is replaced before the adapter is built from it, so the
                        // row-click handler and the adapter use the same list and positions match.
                        transactions = new ArrayList<TransactionItem>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject rowData = data.getJSONObject(i);
                            TransactionItem it = new TransactionItem();
                            // A missing key or wrong type in any row throws and stops parsing; the
                            // catch below toasts "Fail" and the error text.
                            it.setSn(rowData.getInt("SN"));
                            it.setOrderId(rowData.getString("OrderID"));
                            it.setTid(rowData.getString("TID"));
                            it.setDate(rowData.getString("Date"));
                            it.setTime(rowData.getString("Time"));
                            it.setMobile(rowData.getString("MobileNo"));
                            it.setCompany(rowData.getString("CompanyName"));
                            it.setPersonName(rowData.getString("PersonName"));
                            it.setAmount(rowData.getString("Amount"));
                            it.setWallet(rowData.getString("Wallet"));
                            it.setBankName(rowData.getString("BankName"));
                            it.setRefDetails(rowData.getString("RefDetails"));
                            it.setStatus(rowData.getString("Status"));
                            transactions.add(it);
                        }
                        TransactionAdapter prodapter = new TransactionAdapter(getApplicationContext(), transactions);
                        transactionList.setAdapter(prodapter);
                    }
                    if (jObject.has("Table1")) {
                        JSONArray data = jObject.getJSONArray("Table1");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject rowData = data.getJSONObject(i);
                            String balance = "" + rowData.getString("balance");
                            session.setBalance(balance);
                        }
                    }
                } catch (org.json.JSONException e) {
                    Log.d("dbg err", "" + e.getMessage());
                    Toast.makeText(getApplicationContext(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every network error, whatever its cause, shows "No payment Activity today".
                Toast.makeText(getApplicationContext(), "No payment Activity today", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("RetailerNo", session.getRetailerNo());
                return params;
            }
        };
        apiRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfig.TIMEOUT_MS, 0, 1.0f));
        // This queue is created on the activity context, unlike the other requests, which use the
        // application context.
        Volley.newRequestQueue(this).add(apiRequest);
    }

    /**
     * Binds the views and sets role-based default amounts. It wires the preset buttons, the amount
     * watcher and the row-click dispute dialog, pre-fills the reference field, and fills the UPI
     * app grid. Network loads are left to onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // getSupportActionBar() returns null when the theme has no action bar; the exception
            // is ignored and the title is skipped.
            getSupportActionBar().setTitle("UPI Payment");
        } catch (Exception ex) {
        }
        setContentView(R.layout.activity_pay_upi_mrobo);
        bankDetailsLayout = (LinearLayout) findViewById(R.id.llBankDetails);
        bankDetailsText = (TextView) findViewById(R.id.tvBankDetails);
        emailLayout = (LinearLayout) findViewById(R.id.layoutEmail);
        session = new SessionStore(PayUPIActivityPaytm.this);
        upiAppGrid = (GridView) findViewById(R.id.gridViewUpiApp);
        retAmountLayout = (LinearLayout) findViewById(R.id.LinerRetAmount);
        transactionList = (ListView)findViewById(R.id.listViewTransaction);
        amountInput = (EditText) findViewById(R.id.etAmt);
        amountButton2000 = (Button) findViewById(R.id.btn2000);
        amountButton3000 = (Button) findViewById(R.id.btn3000);
        amountButton4000 = (Button) findViewById(R.id.btn4000);
        amountButton5000 = (Button) findViewById(R.id.btn5000);
        amountButton6000 = (Button) findViewById(R.id.btn6000);
        amountButton15000 = (Button) findViewById(R.id.btn15000);
        amountButton20000 = (Button) findViewById(R.id.btn20000);
        amountButton25000 = (Button) findViewById(R.id.btn25000);
        amountButton30000 = (Button) findViewById(R.id.btn30000);
        amountButton50000 = (Button) findViewById(R.id.btn50000);
        refNumberInput = (EditText) findViewById(R.id.etRefNumber);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        radioRegular = (RadioButton) findViewById(R.id.radioRegular);
        radioMoney = (RadioButton) findViewById(R.id.radioMoney);
        walletRadioGroup = (RadioGroup) findViewById(R.id.radioGroupWalletType);
        // Disabling the radio is one check; startPayment checks DmtAllow again before paying, so
        // this setting is enforced in two places.
        if (session.getSetting("DmtAllow").equals("FALSE")) {
            radioMoney.setEnabled(false);
        }
        refNumberInput = (EditText) findViewById(R.id.etRefNumber);

        payModeSpinner = (Spinner) findViewById(R.id.spPayMode);

        bankDetailsText = (TextView) findViewById(R.id.tvBankDetails);
        // setOnClickListener replaces any earlier listener, so only the one set at the second
        // lookup of backButton below stays active.
        backButton = (Button) findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bankDetailsText.setText("");
                bankDetailsText.setVisibility(View.INVISIBLE);
                PayUPIActivityPaytm.this.onBackPressed();
            }
        });
        // Distributors start at 10000, the same value as distributorMinAmount. Other roles start
        // at 1000 and see retAmountLayout.
        if (session.getRole().toLowerCase().contains("distr")) {
            amountInput.setText("10000");
            submitButton.setText("Pay 10000");
        }
        if (!session.getRole().toLowerCase().contains("distr")) {
            retAmountLayout.setVisibility(View.VISIBLE);
            amountInput.setText("1000");
            submitButton.setText("Pay 1000");
        }
        // These instructions stay in bankDetailsText until startPayment clears it or a transaction
        // update replaces it.
        paymentInstructions ="1.Do not add money multiple times in a day\r\n" +
                "2.UPI is free other method may attract Gateway charges please agree before transaction\r\n"+
                "3.If Money Debited from your account please raise Dispute or send Screenshot of payment\r\n" +
                "4.For better result please use NPCI BHIM or PhonePe or Google Pay\r\n"+
                "4.Do Not Press Back Button while payment is being process";
        payModeSpinner = (Spinner) findViewById(R.id.spPayMode);
        bankDetailsText.setText(paymentInstructions);
        backButton = (Button) findViewById(R.id.btnBack);
        // This listener is the one in effect: it puts the instructions back and then performs the
        // normal back action.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bankDetailsText.setText(paymentInstructions);
                PayUPIActivityPaytm.this.onBackPressed();
            }
        });
        // Each preset writes the amount and the button label. Writing the amount also fires the
        // text watcher, which sets the same "Pay N" label.
        amountButton2000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountInput.setText("2000");
                submitButton.setText("Pay 2000");
            }
        });
        amountButton3000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountInput.setText("3000");
                submitButton.setText("Pay 3000");
            }
        });
        amountButton4000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountInput.setText("4000");
                submitButton.setText("Pay 4000");
            }
        });
        amountButton5000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountInput.setText("5000");
                submitButton.setText("Pay 5000");
            }
        });
        amountButton6000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountInput.setText("6000");
                submitButton.setText("Pay 6000");
            }
        });
        amountButton15000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountInput.setText("15000");
                submitButton.setText("Pay 15000");
            }
        });
        amountButton20000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountInput.setText("20000");
                submitButton.setText("Pay 20000");
            }
        });
        amountButton25000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountInput.setText("25000");
                submitButton.setText("Pay 25000");
            }
        });
        amountButton30000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountInput.setText("30000");
                submitButton.setText("Pay 30000");
            }
        });
        amountButton50000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountInput.setText("50000");
                submitButton.setText("Pay 50000");
            }
        });
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text becomes "Pay " plus the field contents, for example "Pay
                // 2500"; empty text shows "Pay Online". The label is not checked against the
                // minimums.
                if (!s.equals("") && s.length() >= 1) {
                    try {
                        submitButton.setText("Pay " + amountInput.getText());
                    } catch (Exception ex) {
                        submitButton.setText("Pay Online");
                    }
                } else
                    submitButton.setText("Pay Online");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Builds the details text from the tapped row and shows it in a dialog. The static
        // selectedStatus and paymentDetailsText carry that row's data to the "Raise Dispute"
        // handler.
        transactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                TransactionItem item = transactions.get(position);
                selectedMobile = item.getMobile();
                selectedStatus = item.getStatus();
                paymentDetailsText = "Status :" + item.getStatus() + "\r\nBankName : " + item.getBankName() + "\r\nOrderID : " + item.getOrderId() + "\r\nAmount :" + item.getAmount() + "\r\nWallet :" + item.getWallet() + "\r\nTID : " + item.getTid() + "\r\nDate : " + item.getDate() + "\r\nTime :" + item.getTime() + "\r\nMobile : " + item.getMobile() + "\r\nCompany : " + item.getCompany() + "\r\nRef :" + item.getRefDetails() + "\r\n";
                AlertDialog.Builder builder = new AlertDialog.Builder(PayUPIActivityPaytm.this, R.style.CustomAlertDialog);
                builder.setTitle("Payment Details");
                builder.setMessage("" + paymentDetailsText);
                builder.setPositiveButton("Raise Dispute", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // A completed row only shows a toast; any other status sends a dispute
                        // message.
                        if (selectedStatus.equalsIgnoreCase("Completed")) {
                            Toast.makeText(getApplicationContext(), "Fund allready credited to your account...", Toast.LENGTH_LONG).show();
                        } else {
                            // Wraps the row details in a bold heading and a not-credited note.
                            // Because the text is rebuilt on every row click, it is wrapped only
                            // once per dialog.
                            paymentDetailsText = "*Payment Details:*\r\n" + paymentDetailsText + "\r\n*This Payment Order is not credited in my account*";
                            if (supportWhatsAppNumber.startsWith("https")) {
                                Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(supportWhatsAppNumber));
                                // More than one matching handler opens a chooser, none returns
                                // without doing anything, and exactly one is started directly.
                                if (getPackageManager().queryIntentActivities(sendIntent, PackageManager.MATCH_ALL).size() > 1) {
                                    sendIntent = Intent.createChooser(sendIntent, "Browse With..");
                                } // If no app handles it, do nothing
                                else if (sendIntent.resolveActivity(getPackageManager()) == null) {
                                    return;
                                }
                                startActivity(sendIntent);
                            } else {
                                // Same two-step send as the row icon: com.whatsapp first, then
                                // com.whatsapp.w4b, which gets only the account summary.
                                try {
                                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    sendIntent.setType("text/plain");
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, paymentDetailsText);
                                    sendIntent.putExtra("jid", "91" + supportWhatsAppNumber + "@s.whatsapp.net");
                                    sendIntent.setPackage("com.whatsapp");
                                    startActivity(sendIntent);
                                } catch (Exception ex) {
                                    try {
                                        String whatsAppUrl = session.getCompanyName() + " \r\nRMN: " + session.getRetailerNo() + "\r\nDist: " + session.getDistributorName() + "\r\nDistNo: " + session.getDistributorNumber();
                                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        sendIntent.setType("text/plain");
                                        sendIntent.putExtra(Intent.EXTRA_TEXT, whatsAppUrl);
                                        sendIntent.putExtra("jid", "91" + supportWhatsAppNumber + "@s.whatsapp.net");
                                        sendIntent.setPackage("com.whatsapp.w4b");
                                        startActivity(sendIntent);
                                    } catch (Exception e) {
                                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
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
                // A dialog shown on a finishing activity has no valid window, so it is skipped in
                // that case.
                if (!isFinishing()) {
                    alert.show();
                }
            }
        });
        fetchAccountEmail();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPayment();
            }
        });
        fetchAccountEmail();
        // loadUpiApps catches its own failures; this outer catch also swallows anything else, so
        // onCreate always reaches the grid listener.
        try {
            loadUpiApps();
        }
        catch (Exception ex){}
        // The listener is set after the adapter, and every tap goes to onUpiAppSelected, which
        // starts the payment.
        upiAppGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                onUpiAppSelected(position);
            }
        });
    }

    /**
     * Runs on every return to the activity, for example after the payment page closes, so the
     * report, balance and support contact are refreshed each time.
     */
    @Override
    public void onResume(){
        super.onResume();
        loadTransactions();
        loadSupportNumber();
    }

    /**
     * One grid entry: the app's label, package name and icon bitmap. The extra "Other App" entry
     * uses the package text "OTHER".
     */
    class UpiAppInfo {
        String label;
        String packageName;
        Bitmap icon;

        public Bitmap getIcon() {
            return icon;
        }
        public void setIcon(Bitmap icon) {
            this.icon = icon;
        }
        public String getLabel() {
            return label;
        }
        public void setLabel(String label) {
            this.label = label;
        }

        public String getPackageName() {
            return packageName;
        }
        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }
    }


    /**
     * Creates the gateway order from the static order fields and session details. It posts them as
     * JSON to AppConfig.PAYMENT_URL + "create_order/". When "status" is true it opens
     * data.payment_url in webViewActivityMrobo under the extra "PaymentURL"; otherwise it shows
     * the gateway's msg.
     */
    private void startUpiGatewayPayment() {

        final ProgressDialog progress = new ProgressDialog(this, R.style.CustomAlertDialog);
        progress.setTitle("Loading Payment Page ");
        progress.setMessage("Please Wait..");
        progress.setIcon(R.drawable.notification);
        progress.setCancelable(true);
        progress.show();

        // For example, a PAYMENT_URL ending in "/" becomes that URL followed by "create_order/";
        // no separator is added here.
        String URL = AppConfig.PAYMENT_URL + "create_order/";
        Log.d("dbg URL1",""+URL);

        Map<String,String> reqParams = new HashMap<>();
        reqParams.put("key",AppConfig.PAYMENT_KEY);
        reqParams.put("client_txn_id",lastOrderId);
        reqParams.put("amount",lastAmount);
        // p_info is the wallet type plus "-ERecharge", for example "Regular-ERecharge".
        reqParams.put("p_info",walletType+"-ERecharge");
        reqParams.put("customer_name",session.getName());
        reqParams.put("customer_email",session.getEmail());
        reqParams.put("customer_mobile",session.getRetailerNo());
        reqParams.put("redirect_url","https://payments.example");
        reqParams.put("udf1",session.getCompanyName());
        reqParams.put("udf2",session.getDistributorName());
        reqParams.put("udf3",session.getDistributorNumber());

        // JSON body sent to the gateway; carries the gateway key, so it is not logged
        final String requestBody = new JSONObject(reqParams).toString();

        Request<String> apiRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress.dismiss();
                Log.d("dbg GetCheckSum", "" + response);
                Log.d("dbg MemberID", session.getMemberId());
                Log.d("dbg Amount", "" + amountInput.getText());
                Log.d("dbg Wallet", "" + payModeSpinner.getSelectedItem());
                Log.d("dbg Remark", "" + refNumberInput.getText());
                Log.d("dbg EmailID", "" + session.getEmail());
                Log.d("dbg URL2",""+URL);
                try {
                    // The same array stripping as the checksum reply is applied before parsing.
                    JSONObject jObject = new JSONObject(response.trim().replace("[{", "{").replace("}]", "}").trim());
                    // org.json getBoolean accepts a boolean or the strings "true" and "false" in
                    // any case; anything else, or a missing key, throws JSONException.
                    Boolean status = jObject.getBoolean("status");
                    if (status) {
                        // getString returns the text of the value, whether "data" holds a nested
                        // object or a JSON string, so both forms parse into a new object here.
                        String cursrObj = jObject.getString("data");
                        jObject = new JSONObject(cursrObj);
                        String paymentUrl = jObject.getString("payment_url");
                        // The payment page opens in an in-app web view, not in an external UPI
                        // app.
                        Intent i = new Intent(getApplicationContext(), webViewActivityMrobo.class);
                        i.putExtra("PaymentURL", paymentUrl);
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivity(i);
                    } else {
                        DialogHelper.showAlert(PayUPIActivityPaytm.this, "Alert !!!", "" + jObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("dbg err", "" + e.getMessage());
                    progress.dismiss();
                    Toast.makeText(getApplicationContext(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {

                String errMessage = ValidationUtils.getErrorMessage(error);
                Log.d("dbg errmessage",""+errMessage);
                Toast.makeText(getApplicationContext(), errMessage, Toast.LENGTH_SHORT).show();
                progress.dismiss();
            }
        }) {

            // Overriding getBody makes Volley send the JSON string as the body in place of the
            // form-encoded getParams map.
            @Override
            public byte[] getBody() {
                progress.dismiss();
                try {
                    // requestBody is built once above, so each read of the body returns the same
                    // UTF-8 bytes.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() {
                // Sends a JSON content type to match the body, and sets the Host header to a fixed
                // value.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("content-type", "application/json");
                headers.put("Host", "merchant.upigateway.com");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", AppConfig.PAYMENT_KEY);
                params.put("client_txn_id", lastOrderId);
                params.put("amount", lastAmount);
                params.put("p_info", walletType+"-ERecharge");
                params.put("customer_name", session.getName());
                params.put("customer_email", session.getEmail());
                params.put("customer_mobile", session.getRetailerNo());
                params.put("redirect_url", "https://payments.example");
                params.put("udf1", session.getCompanyName());
                params.put("udf2", session.getDistributorName());
                params.put("udf3", session.getDistributorNumber());
                return params;
            }
        };
        apiRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfig.TIMEOUT_MS, 0, 1.0f));
        Volley.newRequestQueue(getApplicationContext()).add(apiRequest);
    }


    /**
     * Returns false when the text is not a whole number or is below minUpiAmount. For distributor
     * roles it also returns false below distributorMinAmount. Example: "9" sets "Amount more then
     * 10" and fails. A distributor's "5000" passes the first check and fails the second with
     * "Amount more then 10000". An empty field fails in the parse with no error text.
     */
    private boolean validateAmount() {
        boolean status = true;
        if (amountInput.getText() != null) {
            try {
                if (Integer.parseInt(amountInput.getText().toString()) < minUpiAmount) {
                    amountInput.setError("Amount more then " + minUpiAmount);
                    status = false;
                }
            } catch (Exception ex) {
                // A value that does not parse, such as "", "10.5" or a number above the int range,
                // fails here without an error message on the field.
                status = false;
            }
        }

        // Reached even when the first check failed; an early return here can only make the result
        // false, never true.
        if (session.getRole().toLowerCase().contains("distr")) {
            try {
                if (Integer.parseInt(amountInput.getText().toString()) < distributorMinAmount) {
                    amountInput.setError("Amount more then " + distributorMinAmount);
                    return false;
                }
            } catch (Exception ex) {
                return false;
            }
        }

        return status;
    }

}
