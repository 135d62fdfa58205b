/*
 * Collects a new account's details in a form, checks them, asks the user to confirm, and posts
 * them with device and location data to the server's Register endpoint. The register button runs
 * validateForm, and a valid form leads to showConfirmation, whose Confirm button calls
 * submitRegistration. Pressing Done on the address field triggers the same button. Location is
 * read once in onCreate and again when Volley builds the request body, and both reads store into
 * the shared latitude and longitude fields. A True Status in the reply clears most fields, hides
 * the register button and shows the back button, which opens LoginActivity.
 */
package com.talvedor;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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

import app.dashboard.AppConfig;
import app.dashboard.DialogHelper;
import app.dashboard.IpUtils;
import app.dashboard.SessionStore;
import app.dashboard.ValidationUtils;

public class RegisterActivityOnline extends AppCompatActivity {

    EditText mobileEdit, emailEdit, nameEdit, shopEdit, addressEdit, panEdit, aadharEdit;
    Button registerButton, backButton;
    TextView infoView;

    /**
     * Supplies the Imei and FbToken values sent with the request.
     */
    SessionStore sessionHelper;

    GPSTracker gpsTracker;
    /**
     * These stay 0.0 until a location is read, and getParams sends whatever they hold when it
     * runs.
     */
    double latitude = 0.0, longitude = 0.0;

    /**
     * Shows a cancelable progress dialog and queues a POST to AppConfig.baseUrl plus Register.
     * Both the success and error listeners dismiss the dialog, and cancelling the dialog has no
     * listener attached, so the request goes on.
     */
    private void submitRegistration() {
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.CustomAlertDialog);
        progressDialog.setTitle("Processing.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();


        Request<String> stringRequest = new StringRequest(Request.Method.POST, AppConfig.baseUrl + "Register",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.d("acme app", "" + response);
                        try {
                            // The reply must be a JSON array, and each element is handled in turn.
                            // Several elements give several alerts, and the last OutputData stays
                            // in infoView. Text that is not an array, or a missing "Status" or
                            // "OutputData", ends in the catch, which logs it and says it failed.
                            JSONArray responseArray = new JSONArray(response.trim());
                            for (int i = 0; i < responseArray.length(); i++) {

                                JSONObject jsonObject = responseArray.getJSONObject(i);
                                // Status is compared ignoring case, so True, true and TRUE all
                                // count as success, and any other value takes the fail branch.
                                if (jsonObject.getString("Status").equalsIgnoreCase("True")) {
                                    Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_LONG).show();
                                    // After success the back button becomes the visible action in
                                    // place of register.
                                    registerButton.setVisibility(View.INVISIBLE);
                                    backButton.setVisibility(View.VISIBLE);
                                    // Mobile, email, name, shop and address are cleared, while
                                    // panEdit and aadharEdit keep their text.
                                    mobileEdit.setText("");
                                    emailEdit.setText("");
                                    nameEdit.setText("");
                                    shopEdit.setText("");
                                    addressEdit.setText("");
                                    infoView.setText("" + jsonObject.getString("OutputData"));
                                    infoView.setVisibility(View.VISIBLE);
                                    DialogHelper.showAlert(RegisterActivityOnline.this, "Success", jsonObject.getString("OutputData"));
                                } else {
                                    DialogHelper.showAlert(RegisterActivityOnline.this, "Fail", jsonObject.getString("OutputData"));
                                    Toast.makeText(RegisterActivityOnline.this, ""+jsonObject.getString("OutputData"), Toast.LENGTH_LONG).show();
                                    infoView.setText("" + jsonObject.getString("OutputData"));
                                    infoView.setVisibility(View.VISIBLE);
                                }


                            }
                        } catch (JSONException e) {
                            Log.d("acme err", "" + e.getMessage());
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // ValidationUtils turns the Volley error into the toast text.
                String message = ValidationUtils.getErrorMessage(error);
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // A fresh reading is tried first; if the tracker throws, the values from onCreate
                // are sent instead.
                try {
                    latitude = gpsTracker.getLatitude();
                    longitude = gpsTracker.getLongitude();
                } catch (Exception e) {
                }

                Map<String, String> param = new HashMap<>();
                param.put("Mobile", "" + mobileEdit.getText().toString().trim());
                param.put("Pan", "" + panEdit.getText().toString().trim());
                param.put("Aadhar", "" + aadharEdit.getText().toString().trim());
                param.put("Email", "" + emailEdit.getText().toString().trim());
                param.put("Name", "" + nameEdit.getText().toString().trim());
                param.put("ShopName", "" + shopEdit.getText().toString().trim());
                param.put("Address", "" + addressEdit.getText().toString().trim());
                // Coordinates go as Java double text, for example "0.0" when no location was ever
                // read.
                param.put("Lat", "" + latitude);
                param.put("Long", "" + longitude);
                param.put("Imei", sessionHelper.getImei());
                param.put("PhoneCompany", "" + Build.BRAND);
                param.put("PhoneModel", "" + Build.MODEL);
                param.put("MyIP", IpUtils.getIpAddress(true));
                param.put("FbToken", "" + sessionHelper.getFbToken());
                param.put("Version", "128");

                return param;
            }
        };
        // Each try starts with AppConfig.retryTimeout ms and allows up to 3 retries. With
        // multiplier 1 each retry adds the current timeout to itself, so a timeout T becomes 2T,
        // 4T and then 8T. A retry sends the same body again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfig.retryTimeout, 3, 1f));
        // A new request queue is created for each submission.
        Volley.newRequestQueue(getApplicationContext()).add(stringRequest);
    }

    /**
     * Puts a device account name into emailEdit and returns it. The first pass takes the last
     * com.google account. The second pass over all accounts overwrites mailId with the last
     * account of any type, but it replaces the field text only when that text is shorter than 4
     * characters. A failure in either pass is logged and the next step still runs. With no
     * accounts, both the field and the result are empty.
     */
    private String fillAccountEmail() {
        String mailId = "";
        try {
            Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
            for (Account account : accounts) {
                mailId = account.name;
            }

            emailEdit.setText(mailId);
        } catch (Exception e) {
            Log.i("Exception", "Exception:" + e);
        }

        try {
            Account[] accounts = android.accounts.AccountManager.get(this).getAccounts();
            for (Account account : accounts) {
                mailId = account.name;
            }
            if (emailEdit.getText().length() < 4)
                emailEdit.setText(mailId);
        } catch (Exception e) {
            Log.i("Exception", "Exception:" + e);
        }

        Log.i("Exception", "mails:" + mailId);
        return mailId;
    }

    /**
     * Returns true only when every ValidationUtils check passes.
     */
    private boolean validateForm() {
        boolean status = true;

        // every field is checked so that all errors are shown at once
        if (!ValidationUtils.isValidMobile(mobileEdit)) {
            status = false;
        }
        if (!ValidationUtils.isValidPan(panEdit)) {
            status = false;
        }
        if (!ValidationUtils.isValidAadhar(aadharEdit)) {
            status = false;
        }
        if (!ValidationUtils.isValidEmail(emailEdit)) {
            status = false;
        }
        if (!ValidationUtils.isNotEmpty(nameEdit)) {
            status = false;
        }
        if (!ValidationUtils.isNotEmpty(shopEdit)) {
            status = false;
        }
        if (!ValidationUtils.isNotEmpty(addressEdit)) {
            status = false;
        }

        return status;
    }

    /**
     * Confirm starts submitRegistration, and No just closes the dialog, leaving the form as typed.
     */
    public void showConfirmation(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        builder.setTitle("Confirmation");
        builder.setMessage(msg);
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                submitRegistration();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.create().show();
    }

    /**
     * The views must be found before the listeners, fillAccountEmail and the GPS block use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_online);

        sessionHelper = new SessionStore(RegisterActivityOnline.this);

        mobileEdit = findViewById(R.id.etMobile);
        panEdit = findViewById(R.id.etPAN);
        aadharEdit = findViewById(R.id.etAADHAR);
        emailEdit = findViewById(R.id.etEmail);
        nameEdit = findViewById(R.id.etName);
        shopEdit = findViewById(R.id.etShop);
        addressEdit = findViewById(R.id.etAddress);
        registerButton = findViewById(R.id.btnRegister);
        infoView = findViewById(R.id.tvInfo);
        backButton = findViewById(R.id.btnBack);

        // The caller's mobile extra prefills the mobile field.
        try {
            Intent intent = getIntent();
            String mobileNumber = intent.getStringExtra("mobile");
            mobileEdit.setText(mobileNumber);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (Exception e) {
        }

        // Done on the address field's keyboard acts like the register button. Returning false
        // leaves the keyboard's default handling in place.
        addressEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    registerButton.callOnClick();
                }
                return false;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);
                finish();
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An invalid form stops here with nothing further from this listener.
                if (!validateForm()) {

                } else {
                    // The summary lists five fields, while panEdit and aadharEdit are still sent
                    // without being shown here.
                    String msg = "Please Confirm Details: " +
                            "\r\nMobile:" + mobileEdit.getText().toString() +
                            "\r\nEmail: " + emailEdit.getText().toString() +
                            "\r\nName:" + nameEdit.getText().toString() +
                            "\r\nShop: " + shopEdit.getText().toString() +
                            "\r\nAddress:" + addressEdit.getText().toString();
                    showConfirmation(msg);
                }

            }
        });

        // This runs after emailEdit is found, so the account name can be written into it.
        fillAccountEmail();

        gpsTracker = new GPSTracker(this);
        // Without a location, showSettingsAlert is called and the coordinates stay 0.0 until
        // getParams tries again.
        if (gpsTracker.canGetLocation()) {
            latitude = gpsTracker.getLatitude();
            longitude = gpsTracker.getLongitude();
        } else {
            gpsTracker.showSettingsAlert();
        }

    }
}
