/*
 * Collects a 10-digit mobile number and asks a server to send an OTP for it. onCreate creates the
 * progress dialog, requests permissions, opens the credentials phone-number hint picker and may
 * prefill the number from the SIM. A picked hint or the login button then calls sendOtp. sendOtp
 * walks a fixed list of server URLs via requestCounter, moving to the next one after a network
 * error or an unparsable reply, and stores the URL that answers. The reply leads to OtpActivity,
 * RegisterActivityOnline, an update dialog, or a toast with the server message.
 */
package com.talvedor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import app.dashboard.AppConfig;
import app.dashboard.PhoneUtils;
import app.dashboard.SessionStore;
import app.dashboard.ValidationUtils;

public class LoginActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    /**
     * Static, so a number taken from the hint picker or SIM survives into later instances of this
     * activity in the same process and prefills the field.
     */
    public static String mobileNumber = "";
    EditText mobileField;
    Button loginButton;
    ImageView logoView;
    TextView versionView, termsView;
    ProgressDialog progressDialog;
    CheckBox termsCheckBox;
    String serverUrl = AppConfig.BASE_URL;
    SessionStore session;
    /**
     * Counts sendOtp attempts in the current round. Callers reset it to 0 before a fresh round,
     * and each call increments it to choose the next server URL.
     */
    int requestCounter = 0;
    /**
     * True while a tap on the number field may reopen the hint picker. It is cleared when a hint
     * is applied or the picker is reopened, and set again by the login button.
     */
    Boolean hintPending = true;

    ActivityResultLauncher<IntentSenderRequest> hintLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent resultCredentialsIntent = result.getData();

                        Credential cred = resultCredentialsIntent.getParcelableExtra("com.google.android.gms.credentials.Credential");
                        if (cred != null) {

                            mobileNumber = cred.getId();
                            mobileNumber = mobileNumber.replace("+91", "");
                            mobileNumber = mobileNumber.trim().replaceAll(" ", "").replaceAll("-", "");

                            if (mobileNumber.length() >= 10) {
                                mobileNumber = mobileNumber.substring(mobileNumber.length() - 10);
                            }

                            mobileField.setText(mobileNumber);
                            hintPending = false;
                            if (mobileField.getText().length() == 10) {
                                termsCheckBox.setChecked(true);
                            }

                            // Send the OTP right away when the number is valid and terms are accepted
                            if (validateMobile() && termsCheckBox.isChecked()) {
                                requestCounter = 0;
                                sendOtp();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "err:", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

    /**
     * Builds a credentials client and launches the phone-number hint picker; request code 1011 is
     * what onActivityResult checks to recognise the picked credential.
     */
    private void requestPhoneHint() {
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.CREDENTIALS_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        mGoogleApiClient.connect();
        HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();

        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(mGoogleApiClient, hintRequest);
        try {
            startIntentSenderForResult(intent.getIntentSender(), 1011, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to ValidationUtils and, on failure, puts an error on the field so the user sees
     * why no OTP request was made.
     */
    private boolean validateMobile() {
        boolean mobileValid = true;
        if (!ValidationUtils.isValidMobile(mobileField)) {
            mobileValid = false;
            mobileField.setError("Invalid Registered Number");
        }
        return mobileValid;
    }

    /**
     * Requires progressDialog and session from onCreate, since both are used here directly; it
     * runs on the main thread and is re-entered from its own response callbacks.
     */
    public void sendOtp() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The attempt number picks the server. Attempt 1 uses the saved URL, 2 to 6 use
        // SERVER_URL_1 to SERVER_URL_5, 7 uses BASE_URL, and 8 or more stops. For example, a
        // timeout on the saved URL makes the second call post to SERVER_URL_1.
        requestCounter = requestCounter + 1;
        Log.d("veer", "serverreqcounter" + requestCounter);

        if (requestCounter == 1) {
            serverUrl = session.getServerUrl();//SAVED SERVER URL
        }
        if (requestCounter == 2) {
            serverUrl = AppConfig.SERVER_URL_1;
        }
        if (requestCounter == 3) {
            serverUrl = AppConfig.SERVER_URL_2;
        }
        if (requestCounter == 4) {
            serverUrl = AppConfig.SERVER_URL_3;
        }
        if (requestCounter == 5) {
            serverUrl = AppConfig.SERVER_URL_4;
        }
        if (requestCounter == 6) {
            serverUrl = AppConfig.SERVER_URL_5;
        }
        if (requestCounter == 7) {
            // BASE_URL is reassigned on each successful reply, so attempt 7 posts to whichever
            // server last answered in this process, or the configured value if none has.
            serverUrl = AppConfig.BASE_URL;
        } else if (requestCounter > 7) {

            // Returning before the dialog is shown ends the retry chain; the user must press login
            // again, which resets the counter to 0.
            Toast.makeText(getApplicationContext(), "Server Problem Please call Customer Care..", Toast.LENGTH_LONG).show();
            return;
        }

        Log.d("veer", "Called Url" + serverUrl);
        progressDialog.setTitle("Authenticating..");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();
        Request<String> otpRequest = new StringRequest(
                Request.Method.POST,
                serverUrl + "SendOTP",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("veer", "URL" + AppConfig.BASE_URL + "SendOTP");
                        Log.d("veer", response);
                        progressDialog.dismiss();
                        try {

                            // The answering URL becomes the process-wide base and is saved to the
                            // session before the body is parsed, so the next round's first attempt
                            // starts from this server.
                            AppConfig.BASE_URL = serverUrl;
                            session.setServerUrl(AppConfig.BASE_URL);

                            // The reply is expected to be a JSON array of objects, each with
                            // "Status" and "OutputData", and every element is processed. Any
                            // JSONException, such as a non-array body or a missing key, is handled
                            // like a failed server.
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // "True" in any letter case means the OTP was sent: the trimmed
                                // number goes to OtpActivity as the "mobile" extra and this screen
                                // finishes.
                                if (jsonObject.getString("Status").equalsIgnoreCase("True")) {
                                    Intent intent = new Intent(getApplicationContext(), OtpActivity.class);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    intent.putExtra("mobile", mobileField.getText().toString().trim());
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // An OutputData text containing "PlayStore" is shown both as a
                                    // toast and as the update dialog instead of a plain error.
                                    if (jsonObject.getString("OutputData").contains("PlayStore")) {
                                        Toast.makeText(getApplicationContext(), "" + jsonObject.getString("OutputData"), Toast.LENGTH_LONG).show();
                                        showPlayStoreDialog("" + jsonObject.getString("OutputData"));

                                    } else {
                                        // The non-short-circuit & evaluates both getString calls.
                                        // OutputData is matched in lower case against "member not
                                        // found", which sends an unregistered number on to
                                        // RegisterActivityOnline with the same "mobile" extra.
                                        if (jsonObject.getString("Status").equalsIgnoreCase("False") &
                                                jsonObject.getString("OutputData").toLowerCase().contains("member not found")) {

                                            Intent intent = new Intent(getApplicationContext(), RegisterActivityOnline.class);
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                            intent.putExtra("mobile", mobileField.getText().toString().trim());
                                            startActivity(intent);
                                            finish();

                                        } else {
                                            Toast.makeText(getApplicationContext(), "" + jsonObject.getString("OutputData"), Toast.LENGTH_LONG).show();

                                        }
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            Log.d("veer err", "" + e.getMessage());
                            // A reply that cannot be parsed advances the counter and posts to the
                            // next server URL.
                            sendOtp();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // A network or HTTP error likewise advances to the next URL, and the
                        // decoded error toast appears after the next request has already been
                        // queued.
                        sendOtp();
                        String message = ValidationUtils.getErrorMessage(error);
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("MobileNo", mobileField.getText().toString().trim());
                // The Version value matches the "App Ver: 128" label set in onCreate; both are
                // fixed in the code.
                params.put("Version", "128");
                return params;
            }
        };

        // Volley retries the same URL up to three more times before the error listener moves on.
        // With a backoff multiplier of 1 each retry doubles the timeout, so TIMEOUT_MS = T gives
        // waits of T, 2T, 4T and 8T.
        otpRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfig.TIMEOUT_MS, 3, 1f));
        // A new request queue is created for every attempt rather than shared between calls.
        Volley.newRequestQueue(getApplication()).add(otpRequest);
    }

    /**
     * Shown when the server reply asks for an update. Confirm opens the app's store listing and No
     * continues to PinActivity; both choices finish this activity.
     */
    public void showPlayStoreDialog(String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();//if already displaying progresess then dismiss
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this, R.style.CustomAlertDialog);
        builder.setTitle("Make Decision");
        builder.setMessage(message);
        builder.setPositiveButton("Confirm",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.talvedor"));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        startActivity(intent);
                        finish();
                    }
                });

        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getApplicationContext(), PinActivity.class);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivity(intent);
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hide Action Bar
        getSupportActionBar().hide();
        setContentView(R.layout.activity_login);
        // Created here because sendOtp shows and dismisses this dialog without creating it.
        progressDialog = new ProgressDialog(this, R.style.CustomAlertDialog);

        mobileField = (EditText) findViewById(R.id.etMobile);
        loginButton = (Button) findViewById(R.id.btnLogin);
        logoView = (ImageView) findViewById(R.id.imgLogo);
        versionView = (TextView) findViewById(R.id.AppVer);
        termsCheckBox = (CheckBox) findViewById(R.id.Terms_checkbox);
        versionView.setText("App Ver: 128");

        termsView = (TextView) findViewById(R.id.termsOfAgreement);
        versionView.setTextColor(getResources().getColor(R.color.black));

        RotateAnimation rotate = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        // The permission prompt and hint picker start before session is assigned below, but their
        // results arrive through later callbacks, after onCreate has finished.
        requestPermissions();
        requestPhoneHint();

        rotate.setInterpolator(new LinearInterpolator());

        // Prefills from a number left in the static field by an earlier instance; values of five
        // characters or fewer are ignored.
        if (mobileNumber.length() > 5) {
            mobileField.setText(mobileNumber);
        }
        Log.d("veer Mobile", "" + mobileNumber);

        session = new SessionStore(LoginActivity.this);
        // Defaults for values not stored yet, as MainActivity sets them; a stored value is kept.
        // InfoPageActivity reads "VOICE" to decide whether to speak.
        if (!session.hasKey("DMT_PASSWORD_REQUIRE")) {
            session.putValue("DMT_PASSWORD_REQUIRE", "TRUE");
        }
        if (!session.hasKey("DMT_PASSWORD")) {
            session.putValue("DMT_PASSWORD", "1234");
        }
        if (!session.hasKey("VOICE")) {
            session.putValue("VOICE", "TRUE");
        }
        if (!session.hasKey("DmtAllow")) {
            session.putValue("DmtAllow", "FALSE");
        }
        if (!session.hasKey("BIOMATRIC_LOGIN")) {
            session.putValue("BIOMATRIC_LOGIN", "FALSE");
        }

        // Seeds the saved server URL so the first sendOtp attempt of a round always has a stored
        // address to post to.
        if (!session.hasKey("serverUrl")) {
            session.setServerUrl(AppConfig.SERVER_URL_1);
        }

        // Written on every launch, unlike the keys above, which keep any stored value.
        session.setWelcomeText("Welcome to Recharge Application..");
        logoView.startAnimation(rotate);
        termsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), sbCollectActivity.class);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);
            }
        });

        versionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.talvedor"));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivity(intent);
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), "Unable to Connect Try Again...", Toast.LENGTH_LONG).show();
                    ex.printStackTrace();
                }
            }
        });

        mobileField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets one tap on the field reopen the picker, for example after the user
                // dismissed it without choosing.
                if (hintPending) {
                    requestPhoneHint();
                    hintPending = false;
                }
            }
        });

        if (PhoneUtils.isReady(LoginActivity.this)) {
            TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            try {
                // Spaces and dashes are removed, and only the last 10 characters are kept when
                // more remain. For example, "+91 98765-43210" becomes "+919876543210" and then
                // "9876543210". A null number or a denied permission throws inside the try and
                // leaves mobileNumber unchanged.
                mobileNumber = tm.getLine1Number().trim().replaceAll(" ", "").replaceAll("-", "");
                if (mobileNumber.length() > 10) {
                    mobileNumber = mobileNumber.substring(mobileNumber.length() - 10);
                }
            } catch (Exception e) {
            }

            if (mobileNumber.length() > 5) {
                mobileField.setText(mobileNumber);
            }
            Log.d("veer Mobile", "" + mobileNumber);
        }

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Re-arms the field tap so the hint picker can be reopened after a login attempt.
                hintPending = true;
                if (validateMobile()) {
                    if (!termsCheckBox.isChecked()) {

                        Toast.makeText(getApplicationContext(), "Please accept terms and condition..", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Resets the server walk so each press starts again from the saved URL.
                    requestCounter = 0;
                    sendOtp();
                }
            }
        });

    }

    /**
     * Request code 10 ties this prompt to its case in onRequestPermissionsResult.
     */
    public void requestPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        }, 10);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10: {
                // If any permission is denied, the dialog offers Exit, which finishes the
                // activity, or Retry, which asks for all four again.
                if (allPermissionsGranted(grantResults)) {

                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();//if already displaying progresess then dismiss
                    }
                    Toast.makeText(getApplicationContext(), "Access Permissions Denied... ", Toast.LENGTH_LONG).show();

                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this, R.style.CustomAlertDialog);
                    builder.setTitle("Error..");
                    builder.setMessage("You have to accept all Permissions to continue this app");
                    builder.setPositiveButton("Exit",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                    builder.setNegativeButton("Retry",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPermissions();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Returns false at the first denied entry; an empty result array, as delivered when the
     * request is interrupted, counts as all granted.
     */
    public boolean allPermissionsGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    // A callback for GoogleApiClient connection exception
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(LoginActivity.this, "err: " + connectionResult.getErrorCode(), Toast.LENGTH_SHORT).show();
    }

    // A callback when connection is complete
    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The credential id has "+91" removed and spaces and dashes stripped, and the last 10
        // characters are kept when at least 10 remain. For example, "+91 98765 43210" becomes
        // "9876543210".
        if (requestCode == 1011) {
            if (resultCode == RESULT_OK) {
                Credential cred = intent.getParcelableExtra("com.google.android.gms.credentials.Credential");
                if (cred != null) {

                    mobileNumber = cred.getId();
                    mobileNumber = mobileNumber.replace("+91", "");
                    mobileNumber = mobileNumber.trim().replaceAll(" ", "").replaceAll("-", "");

                    if (mobileNumber.length() >= 10) {
                        mobileNumber = mobileNumber.substring(mobileNumber.length() - 10);
                    }

                    mobileField.setText(mobileNumber);
                    hintPending = false;
                    // An exactly 10-character number ticks the terms box automatically, so the
                    // check below sends the OTP with no button press whenever validation also
                    // passes.
                    if (mobileField.getText().length() == 10) {
                        termsCheckBox.setChecked(true);
                    }

                    // Send the OTP right away when the number is valid and terms are accepted
                    if (validateMobile() && termsCheckBox.isChecked()) {
                        requestCounter = 0;
                        sendOtp();
                    }
                } else {
                    // A successful result without a credential only shows a short error toast and
                    // leaves the field unchanged.
                    Toast.makeText(LoginActivity.this, "err", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
