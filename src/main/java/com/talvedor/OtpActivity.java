/*
 * Verifies the OTP sent to the mobile passed in the extra "mobile" and, on success, signs the
 * member in on this device. verifyOtp posts MobileNo, OTP and a fixed Version to the session's
 * server URL plus "VerifyOTP". A progress dialog stays up until the reply or the error arrives. A
 * "True" object stores the mobile, member_id and uniqueToken in SessionStore and replaces the task
 * with PinActivity. Otherwise the server's OutputData is shown both on the field and as a toast.
 */
package com.talvedor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dashboard.AppConfig;
import app.dashboard.SessionStore;
import app.dashboard.ValidationUtils;

/**
 * Checks the OTP that SendOTP sent to an existing member's mobile (extra "mobile"). The server's
 * answer gives the member id and token, which are stored before PinActivity sets the app PIN.
 */
public class OtpActivity extends AppCompatActivity {

    EditText otpEdit;
    Button verifyButton;
    String mobile;
    SessionStore session;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        session = new SessionStore(this);
        progressDialog = new ProgressDialog(this, R.style.CustomAlertDialog);
        mobile = getIntent().getStringExtra("mobile");
        otpEdit = findViewById(R.id.etOtp);
        verifyButton = findViewById(R.id.btnVerify);
        ((TextView) findViewById(R.id.tvMobile)).setText("OTP sent to " + mobile);

        verifyButton.setOnClickListener(v -> {
            // isValidOtp guards the request, so a code that fails local validation never reaches
            // the server.
            if (ValidationUtils.isValidOtp(otpEdit)) {
                verifyOtp();
            }
        });
    }

    private void verifyOtp() {
        progressDialog.setTitle("Authenticating..");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.show();
        // Uses getServerUrl, a different session value from the getBaseUrl that Requests uses.
        final String serverUrl = session.getServerUrl();
        Request<String> request = new StringRequest(Request.Method.POST, serverUrl + "VerifyOTP", response -> {
            progressDialog.dismiss();
            try {
                JSONArray jsonArray = new JSONArray(response.trim());
                // Each object in the reply array is acted on in turn, each with its own success or
                // failure outcome.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.getString("Status").equalsIgnoreCase("True")) {
                        // Stored before PinActivity starts, so later screens and every Requests
                        // call find the member id and token in the session.
                        session.setMobile(mobile);
                        session.setMemberId(jsonObject.getString("member_id"));
                        session.setUniqueToken(jsonObject.getString("uniqueToken"));
                        Intent intent = new Intent(getApplicationContext(), PinActivity.class);
                        // Clearing the task removes this screen and everything below it, so Back
                        // cannot return to the OTP form.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        otpEdit.setError(jsonObject.getString("OutputData"));
                        Toast.makeText(getApplicationContext(), jsonObject.getString("OutputData"), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }, error -> {
            // Dismissed on the error path as well, so a network failure leaves the form usable for
            // another try.
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), ValidationUtils.getErrorMessage(error), Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Built when Volley sends the request, so the OTP and mobile are read at that
                // moment.
                Map<String, String> params = new HashMap<>();
                params.put("MobileNo", mobile);
                params.put("OTP", otpEdit.getText().toString().trim());
                params.put("Version", "128");
                return params;
            }
        };
        // No retries: a timeout after AppConfig.requestTimeout goes straight to the error
        // listener.
        request.setRetryPolicy(new DefaultRetryPolicy(AppConfig.requestTimeout, 0, 1f));
        Volley.newRequestQueue(getApplicationContext()).add(request);
    }
}
