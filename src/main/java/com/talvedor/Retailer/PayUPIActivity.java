package com.talvedor.Retailer;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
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
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;

import app.dashboard.AppConfig;
import app.dashboard.DialogHelper;
import app.dashboard.SessionStore;
import app.dashboard.ValidationUtils;

import com.talvedor.R;

public class PayUPIActivity extends AppCompatActivity {
    /**
     * Holds the amount as text; submitPayment and validateAmount parse it as a whole number of
     * rupees, and requestChecksum sends it unparsed as "Amount".
     */
    EditText amountField;
    GridView upiAppGrid;
    /**
     * Preset buttons; each one writes its amount into amountField and into the submit button's
     * label.
     */
    Button amount2000Button;
    Button amount3000Button;
    Button amount4000Button;
    Button amount5000Button;
    Button amount6000Button;
    Button amount15000Button;
    Button amount20000Button;
    Button amount25000Button;
    Button amount30000Button;
    Button amount50000Button;
    /**
     * moneyRadio being checked at submit time selects the "Money Transfer" wallet; onCreate
     * disables it when the DmtAllow setting is "FALSE".
     */
    RadioGroup walletRadioGroup;
    RadioButton regularRadio;
    RadioButton moneyRadio;
    LinearLayout gridViewLayout;
    LinearLayout qrCodeLayout;
    /**
     * Shows the usage notice at first, is cleared on every submit, and is later overwritten with
     * the server's transaction summary.
     */
    TextView bankDetailsText;
    Button submitButton;
    Button backButton;
    ImageView qrImage;
    LinearLayout bankDetailsLayout;

    /**
     * Prefilled by loadUserEmail with an account name or stored email; requestChecksum sends it as
     * the start of the "Remark" value.
     */
    EditText refNumberField;
    SessionStore userSession;
    Spinner paymentModeSpinner;
    ListView transactionList;
    /**
     * Filled by loadPaymentReport and handed to the list adapter; the row click handler indexes it
     * by position, so it must be the same list the adapter shows.
     */
    ArrayList<PaymentTransaction> transactions;
    LinearLayout layoutEmail;
    LinearLayout retailAmountLayout;
    /**
     * Recomputed from the radio buttons on every submit and sent as "Wallet" by requestChecksum.
     */
    String walletType = "Regular";
    QRGEncoder qrEncoder;
    String noticeText = "";
    ArrayList<UpiAppItem> upiApps = new ArrayList<>();
    /**
     * Replaced by fetchWhatsAppNumber; a value that starts with "https" is opened as a link, and
     * any other value is treated as a phone number and prefixed with "91" in the messaging jid.
     */
    String whatsAppNumber = "9000000000";
    List<Map<String, Object>> upiAppMaps = new ArrayList<>();
    /**
     * Set when a report row is tapped; the "Raise Dispute" button checks the status and refuses
     * orders that are already "Completed".
     */
    public static String selectedTransactionMobile = "";
    public static String selectedTransactionStatus = "";
    /**
     * Set by onUpiAppSelected. The label picks the URL format and the message prefix, and the
     * package decides between the QR dialog, the chooser and a targeted launch. Because they are
     * static, every instance of the activity shares them and they keep the last selection.
     */
    private static String selectedAppLabel = "";
    private static String selectedAppPackage = "" ;
    /**
     * Filled from the GetCheckSum reply; launchUpiPayment and the upiLauncher callback read them,
     * so a result can only be reported against the last order the server issued.
     */
    private static String orderId = "";
    private static String paymentAmount = "";
    private static String callbackUrl = "";
    private Activity attachedActivity ;
    /**
     * Rebuilt on every row tap; the dispute button wraps it with a header and a footer before
     * sending it.
     */
    public static String paymentDetailsText = "";

    /**
     * Threshold applied to roles containing "distr"; minAmount is the floor for every other role.
     */
    private int distributorMinAmount = 10000;
    private int minAmount = 500;
    // Reports the result returned by the UPI app back to the server
    ActivityResultLauncher<Intent> upiLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                // Turns the UPI app's outcome into a status code for sendTransactionUpdate: "1"
                // for success, "2" for pending, and "0" for failure or cancel. The message starts
                // "UPI-<label>-ORN-<orderId>-" so the server can tie the report to its order.
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only RESULT_OK is parsed further. Every other result code goes straight to
                    // the failure report in the else branch.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Log.d("dev UPIResult2", "onActivityResult1: " + result);
                        String msg = "UPI-" + selectedAppLabel + "-ORN-" + orderId + "-";
                        Intent i;
                        int resultCode=0;
                        try {
                            i = result.getData();
                            // If the app returned no Intent, getData gives null and getExtras
                            // throws a NullPointerException. The outer catch swallows it, and
                            // control falls to the generic failure report below.
                            Bundle bundle = i.getExtras();
                            resultCode = result.getResultCode();
                            Log.d("dev requestCode", "" + result.getResultCode());
                            // Extras without a bundle mean the app gave no response string, so the
                            // order is reported as cancelled by the user with status "0".
                            if (bundle == null) {
                                Log.d("dev UPI", "onActivityResult2: Return data is null");
                                sendTransactionUpdate(orderId, paymentAmount, msg + " Payment cancelled by user", "0", msg + " Payment cancelled by user");
                                return;
                            }

                            // The app answers with query-style pairs. For example
                            // "txnId=X&responseCode=00&Status=SUCCESS" lowercases to text that
                            // contains "status=success", which leads to a "1" report.
                            String response = bundle.getString("response");
                            Log.d("dev UPIResult", "onActivityResult1: " + response);
                            try{
                                msg = msg + response;
                            }
                            catch(Exception e){}
                            try{
                                // Turns the pair separators into pipes, for example "a=1&b=2"
                                // becomes "a=1|b=2", so the whole answer travels as one readable
                                // value.
                                msg = msg.replace("&","|");
                            }
                            catch(Exception e){}
                            try{
                                // Success is tested first and pending only when the success text
                                // is absent. A null response makes toLowerCase throw; the empty
                                // catch then lets control reach the generic failure report.
                                if (response == "null" || !(response.toLowerCase().contains("status=success"))) {
                                    if (response != "null" && (response.toLowerCase().contains("status=pending"))) {
                                        Log.d("dev UPI", "UPI Payment is PENDING");
                                        // Status "2" marks a pending payment; the result code is
                                        // appended for the record.
                                        sendTransactionUpdate(orderId, paymentAmount, msg + " Payment pending resultCode-"+resultCode, "2", msg + " Payment pending resultCode-"+resultCode);
                                        return;
                                    }
                                    Log.d("dev UPI", "UPI Payment is failed");
                                    sendTransactionUpdate(orderId, paymentAmount, msg+ " Payment failed resultCode-"+resultCode, "0", msg + " Payment failed resultCode-"+resultCode);
                                    return;
                                }
                                Log.d("dev UPI", "UPI Payment successfull");
                                // The success report sends the full app answer as both the
                                // response text and the transaction id.
                                sendTransactionUpdate(orderId, paymentAmount, msg, "1", msg );
                                return;
                            }
                            catch(Exception e){
                            }
                        } catch (Exception e) {
                        }
                        // Reached only after an exception in the parsing above. RESULT_OK is -1,
                        // so the text ends in "resultCode:-1 Payment failed".
                        msg = msg + "resultCode:" + result.getResultCode();
                        sendTransactionUpdate(orderId, paymentAmount, msg + " Payment failed", "0", msg + " Payment failed");

                    } else {
                        // For a non-OK result such as RESULT_CANCELED (0) the report text is "0
                        // Payment failed" with status "0".
                        sendTransactionUpdate(orderId, paymentAmount, result.getResultCode() + " Payment failed", "0", result.getResultCode() + " Payment failed");
                    }
                }
            });

    /**
     * Posts the amount, wallet and remark to GetCheckSum. On a "True" status it stores the order
     * fields in the statics and passes the payee id, payee name and optional deep link to
     * launchUpiPayment; otherwise it shows the server's message.
     */
    private void requestChecksum() {
        Log.d("dev email2", "" + refNumberField.getText().toString());
        // The dialog can be cancelled, and it is dismissed both at the start of onResponse and in
        // the error listener, so it never outlives the request.
        final ProgressDialog progressDialog = new ProgressDialog(PayUPIActivity.this, R.style.CustomAlertDialog);
        progressDialog.setTitle("Loading Bank Data ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();

        Request<String> myRequest = new StringRequest(Request.Method.POST, userSession.getBaseUrl() + "GetCheckSum",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.d("dev GetCheckSum", "" + response);

                        Log.d("dev MemberID", userSession.getMemberId());
                        Log.d("dev Amount", "" + amountField.getText());
                        Log.d("dev Wallet", "" + paymentModeSpinner.getSelectedItem());
                        Log.d("dev Remark", "" + refNumberField.getText());

                        try {
                            // Removes one array wrapper so a one-element array parses as an
                            // object, for example '[{"Status":"True"}]' becomes
                            // '{"Status":"True"}'. Every occurrence is replaced, so the reply is
                            // expected to hold no other arrays of objects.
                            response = response.trim();
                            response = response.replace("[{", "{");
                            response = response.replace("}]", "}");
                            JSONObject jsonResp = new JSONObject(response);
                            String status = jsonResp.getString("Status");
                            // Any Status other than a case-insensitive "True" shows OutputData in
                            // an alert. A missing key throws JSONException and ends in the "Fail"
                            // toast.
                            if(status.equalsIgnoreCase("True")) {
                                Map<String, String> checksumParams = new HashMap<>();

                                checksumParams.put("MID", jsonResp.getString("MID"));
                                checksumParams.put("CHANNEL_ID", jsonResp.getString("CHANNEL_ID"));
                                checksumParams.put("INDUSTRY_TYPE_ID", jsonResp.getString("INDUSTRY_TYPE_ID"));
                                checksumParams.put("WEBSITE", jsonResp.getString("WEBSITE"));
                                checksumParams.put("EMAIL", jsonResp.getString("EMAIL"));
                                checksumParams.put("MOBILE_NO", jsonResp.getString("MOBILE_NO"));
                                checksumParams.put("CUST_ID", jsonResp.getString("CUST_ID"));
                                checksumParams.put("ORDER_ID", jsonResp.getString("ORDER_ID"));
                                checksumParams.put("TXN_AMOUNT", jsonResp.getString("TXN_AMOUNT"));
                                checksumParams.put("CALLBACK_URL", jsonResp.getString("CALLBACK_URL"));
                                checksumParams.put("CHECKSUMHASH", jsonResp.getString("CHECK_SUM"));

                                // These statics are what the upiLauncher callback later reports,
                                // so they have to be set before launchUpiPayment runs.
                                orderId = jsonResp.getString("ORDER_ID");
                                jsonResp.getString("MOBILE_NO");
                                paymentAmount = jsonResp.getString("TXN_AMOUNT");
                                callbackUrl = jsonResp.getString("CALLBACK_URL");
                                String upiId = jsonResp.getString("UPI_ID");
                                String upiName = jsonResp.getString("UPI_NAME");
                                Log.d("dev UPI_ID",""+upiId);
                                Log.d("dev UPI_NAME",""+upiName);
                                // DeepLinkUrl is optional. A missing key leaves it empty, and
                                // launchUpiPayment uses it only when it is longer than 4
                                // characters and the payee id matches its own check.
                                String apiDeepLinkUrl = "";
                                try{
                                    apiDeepLinkUrl =jsonResp.getString("DeepLinkUrl");
                                }
                                catch (Exception e){
                                    apiDeepLinkUrl = "";
                                }
                                // The order id is passed as both the note and the transaction
                                // reference.
                                launchUpiPayment(paymentAmount,upiId,upiName,orderId,orderId,apiDeepLinkUrl);
                            }
                            else{
                                DialogHelper.showAlert(PayUPIActivity.this,"Alert !!!",jsonResp.getString("OutputData"));
                            }

                        } catch (JSONException e) {
                            // A malformed reply dismisses the dialog again and shows "Fail "
                            // followed by the parser message.
                            e.printStackTrace();
                            Log.d("dev err", "" + e.getMessage());
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String msg = ValidationUtils.getErrorMessage(error);
                        Toast.makeText(PayUPIActivity.this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", userSession.getUniqueToken());
                params.put("MemberID", userSession.getMemberId());
                params.put("Amount", "" + amountField.getText());
                params.put("Wallet", "" + walletType);
                params.put("Remark", refNumberField.getText() + "-" + selectedAppLabel +  ".UPI.");
                return params;
            }
        };
        // A retry count of 0 means a timed-out POST is not resent, so one tap issues at most one
        // GetCheckSum request.
        myRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfig.requestTimeout, 0, 1.0F));
        // Each call creates a new request queue with the application context instead of sharing
        // one.
        Volley.newRequestQueue(getApplicationContext()).add(myRequest);
    }

    /**
     * Runs every time the activity comes to the front, including when a UPI app hands control
     * back, so the report and contact number stay current.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadPaymentReport();
        fetchWhatsAppNumber();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getSupportActionBar returns null under a theme without an action bar; the resulting
        // exception is swallowed so the screen still loads.
        try{
            getSupportActionBar().setTitle("UPI Payment");
        }
        catch (Exception e){}

        setContentView(R.layout.activity_pay_upi);
        qrImage = (ImageView) findViewById(R.id.ivQrcode);
        bankDetailsLayout = (LinearLayout) findViewById(R.id.llBankDetails);
        gridViewLayout= (LinearLayout) findViewById(R.id.llgridView);
        qrCodeLayout=(LinearLayout) findViewById(R.id.llQrCode);
        bankDetailsText=(TextView) findViewById(R.id.tvBankDetails);
        layoutEmail = (LinearLayout) findViewById(R.id.layoutEmail);
        userSession = new SessionStore(this);
        upiAppGrid=(GridView) findViewById(R.id.gridViewUpiApp);
        retailAmountLayout = (LinearLayout) findViewById(R.id.LinerRetAmount);
        transactionList=(ListView) findViewById(R.id.listViewTransaction);
        amountField = (EditText) findViewById(R.id.etAmt);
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
        refNumberField= (EditText) findViewById(R.id.etRefNumber);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        regularRadio = (RadioButton) findViewById(R.id.radioRegular);
        moneyRadio = (RadioButton) findViewById(R.id.radioMoney);
        walletRadioGroup = (RadioGroup)  findViewById(R.id.radioGroupWalletType);
        // With DmtAllow set to "FALSE" the money option cannot be chosen; submitPayment checks the
        // same setting again before it sends anything.
        if(userSession.getSetting("DmtAllow").equals("FALSE")){
            moneyRadio.setEnabled(false);
        }

        refNumberField= (EditText) findViewById(R.id.etRefNumber);
        paymentModeSpinner = (Spinner) findViewById(R.id.spPayMode);


        bankDetailsText=(TextView) findViewById(R.id.tvBankDetails);
        backButton =  (Button)findViewById(R.id.btnBack);
        // A later call to setOnClickListener on the same button replaces this listener, so only
        // the one set further below runs.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bankDetailsText.setText("");
                bankDetailsText.setVisibility(View.INVISIBLE);
                onBackPressed();
            }
        });

        // Distributors start at 10000, the same value as distributorMinAmount. Every other role
        // sees the row of retail presets and starts at 1000.
        if(userSession.getUserRole().toLowerCase().contains("distr")) {
            amountField.setText("10000");
            submitButton.setText("Pay 10000");
        }

        if(!userSession.getUserRole().toLowerCase().contains("distr")) {
            retailAmountLayout.setVisibility(View.VISIBLE);
            amountField.setText("1000");
            submitButton.setText("Pay 1000");
        }

        // Stays in bankDetailsText until submitPayment clears it or a back press restores it.
        noticeText = "1.Do not add money multiple times in a day\r\n" +
        "2.If Money Debited from your account please raise Dispute or send Screenshot of payment\r\n" +
        "3.Do Not Press Back Button while payment is being process";
        paymentModeSpinner = (Spinner) findViewById(R.id.spPayMode);
        bankDetailsText.setText(noticeText);
        backButton =  (Button)findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bankDetailsText.setText(noticeText);
                onBackPressed();
            }
        });

        // Setting amountField also fires the TextWatcher below, which writes the same "Pay" label
        // again.
        amount2000Button.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                amountField.setText("2000");
                submitButton.setText("Pay 2000");
            }
        });

        amount3000Button.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                amountField.setText("3000");
                submitButton.setText("Pay 3000");
            }
        });

        amount4000Button.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                amountField.setText("4000");
                submitButton.setText("Pay 4000");
            }
        });

        amount5000Button.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                amountField.setText("5000");
                submitButton.setText("Pay 5000");
            }
        });

        amount6000Button.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                amountField.setText("6000");
                submitButton.setText("Pay 6000");
            }
        });

        amount15000Button.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                amountField.setText("15000");
                submitButton.setText("Pay 15000");
            }
        });

        amount20000Button.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                amountField.setText("20000");
                submitButton.setText("Pay 20000");
            }
        });

        amount25000Button.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                amountField.setText("25000");
                submitButton.setText("Pay 25000");
            }
        });

        amount30000Button.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                amountField.setText("30000");
                submitButton.setText("Pay 30000");
            }
        });

        amount50000Button.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                amountField.setText("50000");
                submitButton.setText("Pay 50000");
            }
        });

        // Keeps the submit label in step with the typed amount. Typing "750" shows "Pay 750", and
        // clearing the field shows "Pay Online".
        amountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.equals("") || s.length()<1) {
                    submitButton.setText("Pay Online");
                    return;
                }
                try {
                    submitButton.setText("Pay " + amountField.getText());
                }
                catch (Exception e){
                    submitButton.setText("Pay Online");
                }
            }
            @Override
            public void afterTextChanged(Editable etc) {}
        });

        // Shows a row's details and offers a dispute. The position is looked up in transactions,
        // the list loadPaymentReport handed to the adapter.
        transactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                final PaymentTransaction transaction = transactions.get(position);
                selectedTransactionMobile = transaction.getMobileNo();
                selectedTransactionStatus = transaction.getStatus();

                paymentDetailsText = "Status :" + transaction.getStatus() + "\r\n" +
                        "BankName : " + transaction.getBankName() + "\r\n" +
                        "OrderID : " + transaction.getOrderId() + "\r\n" +
                        "Amount :" + transaction.getAmount() + "\r\n" +
                        "Wallet :" + transaction.getWallet() + "\r\n" +
                        "TID : " + transaction.getTid() + "\r\n" +
                        "Date : " + transaction.getDate() + "\r\n" +
                        "Time :" + transaction.getTime() + "\r\n" +

                        "Mobile : " + transaction.getMobileNo() + "\r\n" +
                        "Company : " + transaction.getCompanyName() + "\r\n" +

                        "Ref :" + transaction.getRefDetails() + "\r\n";

                AlertDialog.Builder builder = new AlertDialog.Builder(PayUPIActivity.this, R.style.CustomAlertDialog);
                builder.setTitle("Payment Details");
                builder.setMessage("" + paymentDetailsText);
                builder.setPositiveButton("Raise Dispute", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Completed orders cannot be disputed; the user only gets a toast.
                        if(selectedTransactionStatus.equalsIgnoreCase("Completed")){
                            Toast.makeText(getApplicationContext(), "Fund allready credited to your account...", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Adds a bold header and a not-credited footer in the messaging app's
                        // *bold* markup.
                        paymentDetailsText = "*Payment Details:*\r\n"+ paymentDetailsText+"\r\n*This Payment Order is not credited in my account*";

                        // A contact that starts with "https" is opened as a web link instead of a
                        // chat.
                        if(whatsAppNumber.startsWith("https")){

                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(whatsAppNumber));
                            // With more than one handler a chooser is shown, with exactly one the
                            // link opens directly, and with none the tap does nothing.
                            if(getPackageManager().queryIntentActivities(i, PackageManager.MATCH_ALL).size() > 1){
                                i = Intent.createChooser(i, "Browse With..");
                            }
                            else if (i.resolveActivity(getPackageManager()) == null)
                                return;
                            startActivity(i);

                        }
                        else{
                            try {
                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT,paymentDetailsText);
                                sendIntent.putExtra("jid", "91"+whatsAppNumber + "@s.whatsapp.net"); //phone number without "+" prefix
                                sendIntent.setPackage("com.whatsapp");
                                startActivity(sendIntent);
                            }
                            catch (Exception ex){
                                // If the first package is missing, startActivity throws and this
                                // fallback targets the second package. It sends only the user
                                // name, retailer number and distributor details, not the payment
                                // details.
                                try {
                                    String text = userSession.getUserName()+" \r\nRMN: "+userSession.getRetailerNo();
                                    text = text + "\r\nDist: "+userSession.getDistributorName()+"\r\nDistNo: "+userSession.getDistributorNumber();

                                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    sendIntent.setType("text/plain");
                                    sendIntent.putExtra(Intent.EXTRA_TEXT,text);
                                    sendIntent.putExtra("jid", "91"+whatsAppNumber + "@s.whatsapp.net"); //phone number without "+" prefix
                                    sendIntent.setPackage("com.whatsapp.w4b");
                                    startActivity(sendIntent);

                                }
                                catch(Exception e){
                                    // If neither package can take the message, the exception text
                                    // is shown as a toast.
                                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();

                                }
                            }
                        }

                    }
                });
                builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog alertDialog = builder.create();
                // Showing a dialog on an activity that is finishing can throw a BadTokenException,
                // so the dialog is skipped in that case.
                if(!isFinishing()) {
                    alertDialog.show();
                }
            }
        });

        loadUserEmail();

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submitPayment();
            }
        });

        loadUserEmail();

        // loadUpiApps already catches its own errors; this outer guard keeps onCreate from failing
        // if anything else throws.
        try{
            loadUpiApps();
        }
        catch (Exception e){}

        // A tap on an app starts the payment at once, with no separate confirm step.
        upiAppGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int index, long id) {
                onUpiAppSelected(index);
            }
        });

    }

    /**
     * The index matches upiApps because the grid adapter was built on that same list. The
     * selection is stored in the statics before submitPayment reads them.
     */
    public void onUpiAppSelected(int index){
        UpiAppItem item = upiApps.get(index);
        selectedAppPackage = item.getPackageName();
        selectedAppLabel = item.getLabel();
        submitPayment();
    }

    /**
     * Sets the wallet type, validates the amount, blocks money transfer when it is not allowed,
     * and calls requestChecksum once the role's minimum is met.
     */
    private void submitPayment() {

        // Clears the notice so that the later transaction summary appears on its own.
        bankDetailsText.setText("");

        if(moneyRadio.isChecked()){
            walletType = "Money Transfer";
        } else {
            walletType = "Regular";
        }

        Log.d("dev selectedId", "" + walletType);

        // When validateAmount fails, the field already shows an error and nothing further happens.
        if (validateAmount()) {
            Log.d("dev DmtAllow", userSession.getSetting("DmtAllow"));
            Log.d("dev email", "" + refNumberField.getText().toString());
            String amt = amountField.getText().toString().trim();
            int amount = 0;

            if(userSession.getSetting("DmtAllow").equals("FALSE") &&  walletType.contains("Money")) {
                DialogHelper.showAlert(PayUPIActivity.this, "Unavailable", "DMT service is not activated in your Account to get Activated Please Contact " + userSession.getDistributorName() + "(" + userSession.getDistributorNumber() + ")");
                return;
            }

            try {
                // validateAmount has already rejected text that is not a number, so the fallback
                // to 0 only guards the parse.
                amount = Integer.parseInt(amt);

            } catch (NumberFormatException nfe) {
                amount = 0;
            }

            // A distributor needs at least 10000. Any other role passes with 1 or more, because
            // validateAmount has already enforced 500; for example a retailer's 750 goes straight
            // to requestChecksum.
            if (userSession.getUserRole().toLowerCase().contains("distr") && amount >= distributorMinAmount) {
                requestChecksum();
                return;
            }
            if (!userSession.getUserRole().toLowerCase().contains("distr") && amount >= 1) {
                requestChecksum();
                return;
            }

            // The message depends on the role; if neither condition below holds, the dialog shows
            // only its title.
            AlertDialog.Builder builder = new AlertDialog.Builder(PayUPIActivity.this, R.style.CustomAlertDialog);
            builder.setTitle("Error");
            if (userSession.getUserRole().toLowerCase().contains("distr") && amount < distributorMinAmount) {
                builder.setMessage("Minimum Amount Requirement " + distributorMinAmount + " for Distributor");
            }
            if (!userSession.getUserRole().toLowerCase().contains("distr") && amount < minAmount) {
                builder.setMessage("Minimum Amount Requirement " + minAmount + " for UPI");
            }
            builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }


    /**
     * Posts the outcome of a UPI attempt to UpiTransactionUpdate. Status is "1", "2" or "0", and
     * every caller passes the same text as resp and txID. A "True" reply is shown as a summary;
     * any other reply shows OutputData as a toast.
     */
    private void sendTransactionUpdate(String orderID, String amount, String resp, String status, String txID) {

        Log.d("dev OrderID",""+orderID);
        Log.d("dev Amount",""+amount);
        Log.d("dev Resp",""+resp);
        Log.d("dev Status",""+status);
        Log.d("dev TxID",""+txID);

        Request<String> myRequest = new StringRequest(Request.Method.POST, userSession.getBaseUrl() + "UpiTransactionUpdate",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("dev TransactionUpdate", "" + response);
                        try {
                            // Unlike GetCheckSum, no array wrapper is removed here, so the reply
                            // must be a plain JSON object.
                            response = response.trim();
                            JSONObject jsonResp = new JSONObject(response);
                            if(jsonResp.getString("ResponceStatus").equalsIgnoreCase("True")) {
                                String outputData = jsonResp.getString("OutputData");
                                String details = "Transaction " + jsonResp.getString("OutputData") + "\nThank you for using our services" + "\n" +
                                        "Transaction Id : " + jsonResp.getString("TransactionID") + "\n" +
                                        "Amount : " + jsonResp.getString("Amount") + "\n" +
                                        "Order ID : " + jsonResp.getString("ORDERID") + "\n" +
                                        jsonResp.getString("OutputData") + "\n";
                                // Only a case-insensitive "Successfull" adds the credit TID and
                                // credited amount to the summary.
                                if (outputData.equalsIgnoreCase("Successfull")) {
                                    details = details + "Credit TID: " + jsonResp.getString("CreditTID") + "\n" +
                                            "Credit Amount : " + jsonResp.getString("CreditAmount") + "\n";
                                }

                                // Makes the summary visible in place of the notice.
                                bankDetailsLayout.setVisibility(View.VISIBLE);
                                bankDetailsText.setVisibility(View.VISIBLE);
                                bankDetailsText.setText(details);
                            }
                           else{
                                Toast.makeText(getApplicationContext(), jsonResp.getString("OutputData"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            Log.d("dev err", "" + e.getMessage());
                            Toast.makeText(getApplicationContext(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String msg = ValidationUtils.getErrorMessage(error);
                        Toast.makeText(PayUPIActivity.this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", userSession.getUniqueToken());
                params.put("MemberID", userSession.getMemberId());
                params.put("OrderID", "" + orderID);
                params.put("Amount", "" + amount);
                // "-UPI" is appended, so a failure text reaches the server as "...Payment
                // failed-UPI".
                params.put("Resp", "" + resp+ "-UPI");
                params.put("Status", "" + status);
                params.put("TxID", "" + txID);

                return params;
            }
        };
        // The update is posted once with no retry; if it fails, the user only sees the error
        // toast.
        myRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfig.requestTimeout, 0, 1.0F));
        Volley.newRequestQueue(getApplicationContext()).add(myRequest);
    }

    private void loadUpiApps(){
        upiAppMaps = new ArrayList<>();
        upiApps = new ArrayList<>();
        try {
            // A sample UPI link, used only to find the installed UPI apps
            Uri uri = Uri.parse("upi://pay?pa=test@upi&pn=Test&tn=GetAllApps&am=10.00&cu=INR&mode=04");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            if(attachedActivity == null){
                Log.d("dev_missing","No attached activity found!");
            }

            PackageManager pm = PayUPIActivity.this.getPackageManager();
            // Flags 0 means default matching, which lists each activity that handles the VIEW
            // intent.
            List<ResolveInfo> infos = PayUPIActivity.this.getPackageManager().queryIntentActivities(intent, 0);

            for (ResolveInfo info : infos) {
                UpiAppItem item = new UpiAppItem();
                try {
                    String packageName = info.activityInfo.packageName;
                    ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    // The label is cast to String, so a label of any other CharSequence type
                    // throws. The inner catch then skips that app and shows a "1." toast.
                    String label = (String)pm.getApplicationLabel(applicationInfo);
                    Drawable drawable = pm.getApplicationIcon(packageName);
                    // Icons are drawn onto a bitmap because they are not always BitmapDrawables,
                    // and the grid item stores a Bitmap.
                    Bitmap bitmap = drawableToBitmap(drawable);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] bitmapData = stream.toByteArray();

                    item = new UpiAppItem();
                    item.setLabel(label);
                    item.setPackageName(packageName);
                    item.setIcon(bitmap);

                    Log.d("dev PackageName", "" + label);
                    upiApps.add(item);

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "1."+e.getMessage(), Toast.LENGTH_LONG).show();
                    continue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "2."+e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }

        // The final grid order is the installed apps, then "QR Code", then "Other App". The second
        // adapter replaces the first, so only the full list is shown.
        try{
            UpiAppItem qrItem = new UpiAppItem();
            qrItem.setLabel("QR Code");
            qrItem.setPackageName("QRCODE");
            qrItem.setIcon(BitmapFactory.decodeResource(getApplication().getResources(),
                    R.drawable.qrcode));
            upiApps.add(qrItem);

            UpiAppAdapter gridViewAdapter = new UpiAppAdapter(getApplicationContext(), upiApps);
            upiAppGrid.setAdapter(gridViewAdapter);

            qrItem = new UpiAppItem();
            qrItem.setLabel("Other App");
            qrItem.setPackageName("OTHER");
            qrItem.setIcon(BitmapFactory.decodeResource(getApplication().getResources(),
                    R.drawable.upi));
            upiApps.add(qrItem);

            gridViewAdapter = new UpiAppAdapter(getApplicationContext(), upiApps);
            upiAppGrid.setAdapter(gridViewAdapter);
        }
        catch (Exception e2){
            e2.printStackTrace();
            Toast.makeText(getApplicationContext(),"3."+e2.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Draws the drawable at its intrinsic size. A drawable with no intrinsic size reports -1, and
     * createBitmap then throws IllegalArgumentException, which the caller's per-app catch handles.
     */
    private Bitmap drawableToBitmap(Drawable drawable){
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Posts an empty form to AboutUs on the AppConfig base URL rather than the session's base URL.
     * It reads the first element's "WhatsApp" field; failures are ignored, so the previous value
     * stays.
     */
    private void fetchWhatsAppNumber() {

        Request<String> myRequest = new StringRequest(Request.Method.POST, AppConfig.apiBaseUrl + "AboutUs",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("dev", "response" + response);
                        try {
                            // The reply must be an array such as [{"WhatsApp":"..."}]; an empty
                            // array throws JSONException, which is only logged.
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            whatsAppNumber =jsonObject.getString("WhatsApp");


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
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        myRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfig.requestTimeout, 0, 1.0F));
        Volley.newRequestQueue(getApplicationContext()).add(myRequest);

    }
    /**
     * Fills refNumberField in stages. Google accounts are tried first, then any account if the
     * field still holds fewer than 4 characters, then the session email if it is longer than 5. If
     * all of them fail, the email input is revealed. It returns the last account name seen, not
     * the session email.
     */
    private String loadUserEmail(){
        String userEmail = "";
        try {
            AccountManager manager = AccountManager.get(getApplicationContext());
            Account[] list = manager.getAccountsByType("com.google");
            // When there are several accounts the last one wins, since each pass of the loop
            // overwrites userEmail.
            for (Account account : list) {
                userEmail = account.name;
            }
            // This runs even when no Google account exists, and then writes an empty string.
            refNumberField.setText(userEmail);
        } catch (Exception ex) {
            Log.i("Exception", "Exception:" + ex);
        }
        try {
            Account[] accounts = AccountManager.get(getApplicationContext()).getAccounts();
            for (Account account : accounts) {
                userEmail = account.name;
            }

            // Fewer than 4 characters counts as empty, so a name found in the first pass is not
            // overwritten here.
            if(refNumberField.getText().length() <4) {
                refNumberField.setText(userEmail);
            }

        } catch (Exception ex) {
            Log.i("Exception", "Exception:" + ex);
        }

        // With no account and no session email over 5 characters, layoutEmail is shown so the user
        // can type a reference.
        if(refNumberField.getText().length() <4){
            if(userSession.getEmail().length() >5) {
                refNumberField.setText(userSession.getEmail());
            }
            else {
                layoutEmail.setVisibility(View.VISIBLE);
            }
        }

        Log.i("Exception","mails:"+userEmail);

        return userEmail;
    }


    /**
     * Posts the member and retailer ids to PgReport. It rebuilds the transaction list from
     * "Table", stores the balance from "Table1", and shows bankDetailsLayout when the server
     * reports no data.
     */
    private void loadPaymentReport() {
        Request<String> myRequest = new StringRequest(Request.Method.POST,  userSession.getBaseUrl()+ "PgReport",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("dev trans", response);
                        // A "False or No Data" reply returns early and leaves the previous list
                        // and adapter on screen.
                        if(response.contains("False or No Data")) {
                            bankDetailsLayout.setVisibility(View.VISIBLE);
                            return;
                        }

                        try {
                            JSONObject json = new JSONObject(response);

                            if (json.has("Table")) {
                                JSONArray array = json.getJSONArray("Table");
                                // A new list replaces the field, so the adapter and the row click
                                // handler keep indexing the same list.
                                transactions = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    PaymentTransaction transaction = new PaymentTransaction();
                                    // A missing key throws JSONException and abandons the whole
                                    // list, so one bad row hides the whole report.
                                    transaction.setSn(obj.getInt("SN"));
                                    transaction.setOrderId(obj.getString("OrderID"));
                                    transaction.setTid(obj.getString("TID"));
                                    transaction.setDate(obj.getString("Date"));
                                    transaction.setTime(obj.getString("Time"));
                                    transaction.setMobileNo(obj.getString("MobileNo"));
                                    transaction.setCompanyName(obj.getString("CompanyName"));
                                    transaction.setPersonName(obj.getString("PersonName"));
                                    transaction.setAmount(obj.getString("Amount"));
                                    transaction.setWallet(obj.getString("Wallet"));
                                    transaction.setBankName(obj.getString("BankName"));
                                    transaction.setRefDetails(obj.getString("RefDetails"));
                                    transaction.setStatus(obj.getString("Status"));
                                    transactions.add(transaction);
                                }
                                TransactionAdapter pgTransactionAdaptor = new TransactionAdapter(getApplicationContext(), transactions);
                                transactionList.setAdapter(pgTransactionAdaptor);
                            }
                            if (json.has("Table1")) {
                                JSONArray array = json.getJSONArray("Table1");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    // Every row overwrites the stored balance, so the last row's
                                    // value is kept.
                                    String balance =""+obj.getString("balance");
                                    userSession.setBalance(balance);
                                }
                            }
                        } catch (JSONException ex) {
                            Log.d("dev err", "" + ex.getMessage());
                            Toast.makeText(getApplicationContext(), "Fail " + ex.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every network error shows the same "No payment Activity today" toast.
                        Toast.makeText(getApplicationContext(), "No payment Activity today", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", userSession.getUniqueToken());
                params.put("MemberID", userSession.getMemberId());
                params.put("RetailerNo", userSession.getRetailerNo());
                return params;
            }
        };
        myRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfig.requestTimeout, 0, 1.0F));
        // Unlike the other requests, this queue is created with the activity context.
        Volley.newRequestQueue(this).add(myRequest);
    }

    /**
     * Returns false and marks the field when the amount is too small or not a number. "300" gets
     * "Amount more then 500", empty text fails the parse without a message, and a distributor's
     * "5000" passes the first check but fails the 10000 one.
     */
    private boolean validateAmount() {
        boolean valid = true;
        int amount = minAmount;
        Editable amt = amountField.getText();

        if (amt != null) {

            try {
                amount = Integer.parseInt(amountField.getText().toString());
                if (amount < minAmount) {
                    valid = false;
                    amountField.setError("Amount more then " + minAmount);
                }

            } catch (Exception e) {
                valid = false;
            }
        }

        if (userSession.getUserRole().toLowerCase().contains("distr")) {
            try {
                amount = Integer.parseInt(amountField.getText().toString());
                if (amount < distributorMinAmount) {
                    valid = false;
                    amountField.setError("Amount more then " + distributorMinAmount);
                    // Returns early with the same value the method would return by falling
                    // through.
                    return valid;
                }

            } catch (Exception e) {
                valid = false;

            }
        }
        return valid;
    }

    /**
     * Builds the pay URL in layers: a base form, then overrides for app labels, then an override
     * for the payee id, with the last match winning. QRCODE shows a QR dialog, OTHER opens a
     * chooser, and any other package gets a targeted launch with a chooser fallback.
     */
    void launchUpiPayment(String amount,String tpa, String upiName, String note,String tr, String apiDeepLinkUrl){

        try {
            Uri.parse("upi://pay")
                    .buildUpon()
                    .appendQueryParameter("pa", URLEncoder.encode(tpa, "UTF-8"))
                    .appendQueryParameter("pn", upiName)
                    .appendQueryParameter("tn", note)
                    .appendQueryParameter("am", amount)
                    .appendQueryParameter("cu", "INR")
                    .appendQueryParameter("tr", orderId)
                    .build();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // Any payee name that contains either of the two spellings checked is reduced to the
        // single form.
        String payeeName = upiName;
        if (upiName.contains("AcmePay") || upiName.contains("Acme Pay")) {
            payeeName = "AcmePay";
        }

        String upiUrl = "upi://pay?pa="+tpa+"&pn="+payeeName+"&tn="+note+"&am="+amount+"&cu=INR&tid="+tr+"&tr="+userSession.getRetailerNo()+"&mc=&refUrl="+callbackUrl;

        // With payee "shop@bank", name "Shop", amount "500", user "A B", retailer "R1" and tr "42"
        // this gives "...pa=shop@bank&pn=Shop&am=500&mam=500&tn=A B R1&tr=42"; the next step turns
        // the spaces into "+".
        upiUrl = "upi://pay?pa="+tpa+"&pn="+payeeName+"&am="+amount+"&mam="+amount+"&tn="+userSession.getUserName()+" "+userSession.getRetailerNo()+"&tr="+tr;
        Log.d("Dev UPI url:",upiUrl);
        upiUrl = upiUrl.replace(" ","+");
        // This override is built after the space replacement, so spaces in the user name stay as
        // spaces for this label.
        if(selectedAppLabel.equalsIgnoreCase("PhonePe")) {
            upiUrl = "upi://pay?pa=" + tpa + "&pn=" + payeeName + "&am=" + amount + "&mam=" + amount + "&tn=" + userSession.getUserName() + " " + userSession.getRetailerNo() + "&tr=" + tr;
        }

        // Adds ".00" to the amount ("500" becomes "500.00") and swaps the fields, so tn carries
        // the retailer number and tr carries the note, which is the order id.
        if(selectedAppLabel.equalsIgnoreCase("GPay")){
            upiUrl ="upi://pay?pa="+tpa+"&pn="+payeeName+"&tn="+userSession.getRetailerNo()+"&am="+amount+".00&cu=INR&tid="+tr+"&tr="+note+"&mc=&refUrl="+callbackUrl;
        }

        // contains is case-sensitive, so only labels with this exact capitalization match.
        if(selectedAppLabel.contains("Paytm")){
            upiUrl = "upi://pay?pa="+tpa+"&pn="+payeeName+"&mc=4814&tid="+tr+"&tr="+tr+"&tn="+userSession.getRetailerNo()+"&am="+amount+"&cu=INR" ;
        }

        if(selectedAppLabel.contains("BHIM SBI Pay")){
            String sbiNote = note + "@" + userSession.getRetailerNo() + "@" + userSession.getUserName().replace(" ", ".");
            upiUrl ="upi://pay?pa="+tpa+"&pn="+payeeName+"&tid="+tr+"&tr="+tr+"&tn="+sbiNote+"&am="+amount+".00&mam="+amount+".00&cu=INR&orgid=000000&mc=0000&mid=YOUR_MERCHANT_ID&refUrl="+callbackUrl;
        }

        // Runs after the label checks and so overrides them. A server deep link longer than 4
        // characters replaces the whole URL, while an empty one keeps the built URL.
        if(tpa.toLowerCase().contains("paytm")){
            upiUrl ="upi://pay?pa="+tpa+"&pn="+payeeName+"&mc=4814&tid="+tr+"&tr="+tr+"&tn="+userSession.getRetailerNo()+"&am="+amount+"&cu=INR" ;
            if(apiDeepLinkUrl.length()>4)
                upiUrl = apiDeepLinkUrl;
        }

        // The QR path only shows the link, so upiLauncher never gets a result and no status is
        // posted for this order from here.
        if(selectedAppPackage.contains("QRCODE")) {
            showQrCode(""+Uri.parse(upiUrl));
            return;
        }

        // A chooser lets the user pick any handler; its result still comes back through
        // upiLauncher.
        if(selectedAppPackage.contains("OTHER")){
            Uri uri = Uri.parse(upiUrl);
            Intent intentPayment = new Intent();
            intentPayment.setAction(Intent.ACTION_VIEW);
            intentPayment.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intentPayment.setData(uri);
            Intent chooser = Intent.createChooser(intentPayment, "Pay with...");
            upiLauncher.launch(chooser);
            return;
        }
        Log.d("dev UPIURL",""+upiUrl);
        Uri uri2 = Uri.parse(upiUrl);
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri2);
        // Targets the tapped app. resolveActivity returns null when that app cannot open this
        // exact URI, and the chooser below is used instead.
        intent.setPackage(selectedAppPackage);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            if (intent.resolveActivity(getPackageManager()) != null) {
                 upiLauncher.launch(intent);
            } else {
                Uri uri = Uri.parse(upiUrl);
                Intent intentPayment = new Intent();
                intentPayment.setAction(Intent.ACTION_VIEW);
                intentPayment.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intentPayment.setData(uri);
                Intent chooser = Intent.createChooser(intentPayment, "Pay with...");
                upiLauncher.launch(chooser);

            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No application available to handle this request!.....", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Encodes the link into a square QR bitmap whose side is 3/4 of the smaller screen side, and
     * shows it as the background of a dialog's image view. On a 1080x2340 screen the code is 810
     * pixels wide.
     */
    void showQrCode(String url){
        Display display =getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        int smallerDimension = width < height ? width : height;
        smallerDimension = smallerDimension * 3/4;

        qrEncoder = new QRGEncoder(url, null, QRGContents.Type.TEXT, smallerDimension);
        Bitmap bitmap = qrEncoder.getBitmap();

        Point point = new Point();
        display.getSize(point);
        int screenWidth = point.x;
        int screenHeight = point.y;

        int qrHeight = bitmap.getHeight();
        int qrWidth = bitmap.getWidth();

        while (qrHeight > screenHeight - 250 || qrWidth > screenWidth - 250) {
            qrHeight /= 2;
            qrWidth /= 2;
        }

        // The bitmap is scaled to the screen width on both sides, so the 810-pixel code on that
        // screen becomes 1080x1080.
        BitmapDrawable background = new BitmapDrawable(getApplication().getResources(),
                Bitmap.createScaledBitmap(bitmap, width, width, false));

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setPositiveButton("Back", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog alertDialog = mBuilder.create();
        View mView = getLayoutInflater().inflate(R.layout.go_pro_dialog_layout, null);
        alertDialog.setView(mView);

        // Window features have to be requested before the dialog's content is set up, which
        // happens when show() runs.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().setBackgroundDrawable(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            alertDialog.getWindow().setNavigationBarColor(getResources().getColor(R.color.white));

        alertDialog.show();
        // The inflated view is only attached once show() has run, so the image view is looked up
        // after it.
        ImageView imageView = (ImageView) alertDialog.findViewById(R.id.goProDialogImage);
        imageView.setBackground(background);

    }

    /**
     * Holds one row of the PgReport "Table" array as the server sends it. The amount, date and
     * time stay as strings and are shown unchanged.
     */
    class PaymentTransaction {


        int sn;
        String tid;
        String orderId;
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
            return this.amount;
        }

        public String getBankName() {
            return this.bankName;
        }

        public String getCompanyName() {
            return this.companyName;
        }

        public String getDate() {
            return this.date;
        }


        public String getMobileNo() {
            return this.mobileNo;
        }

        public String getOrderId() {
            return this.orderId;
        }

        public String getRefDetails() {
            return this.refDetails;
        }

        public String getStatus() {
            return this.status;
        }


        public String getTid() {
            return this.tid;
        }


        public String getTime() {
            return this.time;
        }


        public String getWallet() {
            return this.wallet;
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
     * Caches a report row's views so a recycled row does not repeat findViewById.
     */
    class TransactionViewHolder {
        TextView nameView, operatorView, costView, dateView, statusView;
        TextView tidView, responseView;
        ImageView whatsAppIcon;
    }

    /**
     * Renders report rows and wires each row's share icon. getItem returns the position, not the
     * transaction, so callers read transactions directly.
     */
    public class TransactionAdapter extends BaseAdapter {

        Context context;
        ArrayList<PaymentTransaction> items;
        private LayoutInflater inflater = null;


        public TransactionAdapter(Context context, ArrayList<PaymentTransaction> items) {
            this.context = context;
            this.items = items;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            View vi = convertView;
            final TransactionViewHolder holder;

            final PaymentTransaction item = items.get(position);

            // A new view is inflated and tagged with its holder only when there is nothing to
            // recycle; otherwise the holder stored in the tag is reused.
            if (convertView == null) {

                holder = new TransactionViewHolder();
                vi = inflater.inflate(R.layout.pgtransaction, null);
                holder.nameView = (TextView) vi.findViewById(R.id.tvName);
                holder.operatorView = (TextView) vi.findViewById(R.id.tvOperator);
                holder.costView = (TextView) vi.findViewById(R.id.tvCost);
                holder.dateView = (TextView) vi.findViewById(R.id.tvDate);
                holder.statusView = (TextView) vi.findViewById(R.id.tvStatus);
                holder.tidView = (TextView) vi.findViewById(R.id.tvTid);
                holder.responseView = (TextView) vi.findViewById(R.id.tvResp);
                holder.whatsAppIcon = (ImageView) vi.findViewById(R.id.imgWhatsApp);

                vi.setTag(holder);
            } else {
                holder = (TransactionViewHolder) convertView.getTag();
            }

            // The order id is shown with an "M-" prefix, and the date slot shows the time.
            holder.nameView.setText("M-" + item.getOrderId());
            holder.operatorView.setText(item.getBankName());
            holder.costView.setText(item.getAmount());
            holder.dateView.setText(item.getTime());
            holder.statusView.setText(item.getStatus());

            holder.tidView.setText("" + item.getTid());
            holder.responseView.setText("" + item.getRefDetails());

            // "Completed" is matched case-insensitively and drawn in the primary dark color; every
            // other status is drawn in red.
            if (item.getStatus().equalsIgnoreCase("Completed")) {
                holder.statusView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                holder.statusView.setTextColor(Color.RED);
            }
            final String status = item.getStatus();
          // Built for each bind, so each row's icon sends that row's own details.
          String  text = "*Payment Details:*\r\nStatus :" + item.getStatus() + "\r\n" +
                    "BankName : " + item.getBankName() + "\r\n" +
                    "OrderID : " + item.getOrderId() + "\r\n" +
                    "Amount :" + item.getAmount() + "\r\n" +
                    "Wallet :" + item.getWallet() + "\r\n" +
                    "TID : " + item.getTid() + "\r\n" +
                    "Date : " + item.getDate() + "\r\n" +
                    "Time :" + item.getTime() + "\r\n" +
                    "Mobile : " + item.getMobileNo() + "\r\n" +
                    "Company : " + item.getCompanyName() + "\r\n" +
                    "Ref :" + item.getRefDetails() + "\r\n"+
                    "\r\n*This Payment Order is not credited in my account*";

            final String shareText = text;
            // The listener is set again on every bind, so a recycled row never keeps the previous
            // row's transaction.
            holder.whatsAppIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg) {
                    if(status.equalsIgnoreCase("Completed")){
                        Toast.makeText(getApplicationContext(), "Fund allready credited to your account...", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Unlike the dialog path, the link opens directly here without a chooser or a
                    // resolve check.
                    if(whatsAppNumber.startsWith("https")){
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(whatsAppNumber));
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        startActivity(i);
                    }
                    else{
                        try {
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT,shareText);
                            sendIntent.putExtra("jid", "91"+whatsAppNumber + "@s.whatsapp.net"); //phone number without "+" prefix
                            sendIntent.setPackage("com.whatsapp");
                            startActivity(sendIntent);
                        }
                        catch (Exception ex)
                        {
                            // The same fallback as in the dialog: the second package receives only
                            // user and distributor details.
                            try {
                                String text = userSession.getUserName()+" \r\nRMN: "+userSession.getRetailerNo();
                                text = text + "\r\nDist: "+userSession.getDistributorName()+"\r\nDistNo: "+userSession.getDistributorNumber();

                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT,text);
                                sendIntent.putExtra("jid", "91"+whatsAppNumber + "@s.whatsapp.net"); //phone number without "+" prefix
                                sendIntent.setPackage("com.whatsapp.w4b");
                                startActivity(sendIntent);

                            }
                            catch(Exception e){
                                Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();

                            }
                        }
                    }

                }
            });

          return vi;
        }

    }

    /**
     * Caches a grid cell's label and icon views for reuse.
     */
    class GridViewHolder {
        TextView gridLabel;
        ImageView gridImage;
    }

    /**
     * Renders each UPI app entry as a label with its icon. Positions match upiApps, which is what
     * lets onUpiAppSelected index that list directly.
     */
    public class UpiAppAdapter extends BaseAdapter {

        Context context;
        ArrayList<UpiAppItem> items;
        private LayoutInflater inflater = null;


        public UpiAppAdapter(Context context, ArrayList<UpiAppItem> items) {
            this.context = context;
            this.items = items;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            View vi = convertView;
            final GridViewHolder holder;

            final UpiAppItem item = items.get(position);

            // The grid_itom layout is inflated only for a new cell; recycled cells reuse the
            // holder stored in their tag.
            if (convertView == null) {

                holder = new GridViewHolder();
                vi = inflater.inflate(R.layout.grid_itom, null);
                holder.gridLabel = (TextView) vi.findViewById(R.id.textViewGridItom);
                holder.gridImage = (ImageView) vi.findViewById(R.id.imageViewGridItom);

                vi.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }

            holder.gridLabel.setText(""+item.getLabel());
            holder.gridImage.setImageBitmap(item.getIcon());

            return vi;
        }

    }

    /**
     * One grid entry. packageName holds either a real package, which launchUpiPayment targets, or
     * one of the "QRCODE" and "OTHER" markers.
     */
    class UpiAppItem {

        String label;
        Bitmap icon;
        String packageName;

        public Bitmap getIcon() {
            return this.icon;
        }

        public String getLabel() {
            return this.label;
        }

        public String getPackageName() {
            return this.packageName;
        }


        public void setIcon(Bitmap icon) {
            this.icon = icon;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }
    }
}
