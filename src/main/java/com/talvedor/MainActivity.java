/*
 * Drives the entry screen in two modes. A new user types or picks a mobile number, requests an OTP
 * and verifies it to reach registration. A registered user, with user_pin, uniqueToken and mobile
 * all stored, unlocks with a four-box PIN or the biometric prompt. PIN checks are local against
 * SessionStore values, and a stored PIN also posts loginToServer, which refreshes the stored
 * member profile. sendOtp and loginToServer share serverAttempt and serverUrl, moving through a
 * fixed list of base URLs on failure and giving up after step seven. Replies send the user to
 * OtpActivity, RegisterActivityOnline, InfoPageActivity, PinActivity or LoginActivity, usually
 * finishing this activity.
 */
package com.talvedor;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.READ_PHONE_STATE;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mahfa.dnswitch.DayNightSwitch;
import com.mahfa.dnswitch.DayNightSwitchListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dashboard.AppConfig;
import app.dashboard.BiometricUtils;
import app.dashboard.IpUtils;
import app.dashboard.OtpTextWatcher;
import app.dashboard.PhoneUtils;
import app.dashboard.SessionStore;
import app.dashboard.ValidationUtils;

/**
 * Implements the GoogleApiClient callbacks only so the Credentials API client built in
 * requestPhoneHint can report back. onConnected and onConnectionSuspended do nothing, and a failed
 * connection only shows a toast.
 */
public class MainActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Static, so it outlives a recreated instance of this activity within the same process.
     * fillPhoneNumber and the hint picker fill it and cut it to its last ten characters when it is
     * longer. onCreate reads it into the device-info string.
     */
    public static String phoneNumber = "";
    ImageView sunImage, dayLandscapeImage, nightLandscapeImage;
    View dayBackground, nightBackground;
    DayNightSwitch dayNightSwitch;
    EditText otpEditText, mobileEditText, otpBox1, otpBox2, otpBox3, otpBox4;
    /**
     * Attempt counter shared by sendOtp and loginToServer. Each call adds one and picks a base URL
     * from the new value, so callers reset it to 0 to start a fresh chain. A value above 7 ends
     * the chain.
     */
    int serverAttempt = 0;
    Button registerButton, loginButton, biometricLoginButton;
    LinearLayout otpLayout;
    CheckBox termsCheckBox;
    TextView termsView, termsAgreementView;
    /**
     * Base URL for the current attempt, overwritten by sendOtp and loginToServer from
     * serverAttempt; endpoint names are appended to it directly.
     */
    String serverUrl = AppConfig.currentServerUrl;
    /**
     * The PIN as typed, rebuilt on every change of the last box, or set from the stored user_pin
     * after a biometric success. validatePinAndProceed accepts it only when it has exactly four
     * characters.
     */
    String enteredPin = "";
    ProgressDialog progressDialog;
    String ipAddress;
    /**
     * Null until sendOtp gets a member-not-found reply, which sets it to an empty string. The
     * login button calls verifyRegistrationOtp only when it is non-null, so it works as a flag and
     * never holds the code.
     */
    String serverOtp;

    /**
     * Makes taps on the mobile field open the number picker only once; the login button and a
     * returned hint set it back to true.
     */
    Boolean hintPending = true;

    /**
     * Read once in onCreate from GPSTracker and left at 0.0 when no location is available;
     * loginToServer sends them as text.
     */
    double latitude = 0.0, longitude = 0.0;
    /**
     * Shown when loginToServer runs past its last URL. Each Volley failure replaces it with the
     * text from ValidationUtils, so that toast shows the latest failure rather than this default.
     */
    String errorMessage = "Unable to connect to server please check Wifi/mobile Data \n contact Customer Care..";

    /**
     * Copy of the stored BIOMATRIC_LOGIN value. Only the exact strings TRUE and FALSE change
     * biometricEnabled; any other value leaves it false.
     */
    private String biometricSetting = "";
    private boolean biometricEnabled = false;

    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;
    private Executor executor;

    GPSTracker gpsTracker;

    /**
     * Main-thread handler used to defer loginToServer. pendingRunnable keeps the last posted task
     * so onDestroy can remove it.
     */
    private Handler handler;
    private Runnable pendingRunnable;

    SessionStore sessionManager;

    /**
     * Builds the screen and picks its mode. With user_pin, uniqueToken and mobile all stored, it
     * shows PIN entry and possibly the biometric prompt; otherwise it shows the mobile and OTP
     * registration form. Along the way it seeds SessionStore defaults, asks for permissions,
     * starts the public IP lookup and reads the location once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sessionManager = new SessionStore(getApplicationContext());

        try {
            // Fullscreen is cosmetic; a failure here is ignored so the layout setup still runs.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception ignored) {

        }


        try {
            // Created once here. If construction throws, the field stays null until onResume
            // creates it.
            progressDialog = new ProgressDialog(this, R.style.CustomAlertDialog);
        } catch (Exception ignored) {

        }

        //RELATED TO UI


        sunImage = findViewById(R.id.sun);
        dayLandscapeImage = findViewById(R.id.day_landscape);
        nightLandscapeImage = findViewById(R.id.night_landscape);
        dayBackground = findViewById(R.id.day_bg);
        nightBackground = findViewById(R.id.night_bg);

        dayNightSwitch = findViewById(R.id.day_night_switch);
        otpBox1 = findViewById(R.id.otp_edit_box1);
        otpBox2 = findViewById(R.id.otp_edit_box2);
        otpBox3 = findViewById(R.id.otp_edit_box3);
        otpBox4 = findViewById(R.id.otp_edit_box4);
        loginButton = findViewById(R.id.btnLogin);
        registerButton = findViewById(R.id.btnRegister);
        termsAgreementView = findViewById(R.id.termsOfAgreement);
        otpEditText = findViewById(R.id.et_Otp);
        // Starts the sun at -110, the same offset the switch listener uses for day, so the first
        // switch to night animates from a matching position.
        sunImage.setTranslationY(-110);
        handler = new Handler();


        mobileEditText = findViewById(R.id.etMobile);
        termsCheckBox = findViewById(R.id.Terms_checkbox);
        termsView = findViewById(R.id.terms);
        biometricLoginButton = findViewById(R.id.biometric_login);




        // Appends version 128, the same value sendOtp, verifyRegistrationOtp and loginToServer
        // send as the Version parameter.
        termsView.setText(termsView.getText() + " Version: 128");


        otpLayout = findViewById(R.id.root_otp_layout);


        // Restricts typed input to the ten digits; isValidMobile still checks the final text.
        DigitsKeyListener listener = DigitsKeyListener.getInstance("1234567890");
        mobileEditText.setKeyListener(listener);

        dayNightSwitch.setListener(new DayNightSwitchListener() {
            @Override
            public void onSwitch(boolean isNight) {
                // Reads the switch state instead of the isNight argument. Night moves the sun 110
                // down over one second and fades the day landscape and background over 1.3
                // seconds; day reverses both. The night views are never animated.
                if (dayNightSwitch.isNight()) {
                    sunImage.animate().translationY(110).setDuration(1000);
                    dayLandscapeImage.animate().alpha(0).setDuration(1300);
                    dayBackground.animate().alpha(0).setDuration(1300);
                } else if (!dayNightSwitch.isNight()) {
                    sunImage.animate().translationY(-110).setDuration(1000);
                    dayLandscapeImage.animate().alpha(1).setDuration(1300);
                    dayBackground.animate().alpha(1).setDuration(1300);
                }
            }
        });


        // For one specific stored mobile value, the stored base URL is forced to SERVER_URL_2 on
        // every start, before any attempt chain reads it.
        if (sessionManager.hasKey("mobile")) {
            Log.d("dev mobilexyz", sessionManager.getMobile());
            if (sessionManager.getMobile().equalsIgnoreCase("9000000000")) {
                sessionManager.setServerUrl(AppConfig.SERVER_URL_2);
                Log.d("dev mobilexyz", sessionManager.getMobile());
                Log.d("dev ServerUrlxyz", sessionManager.getServerUrl());
            }
        }



        try {
            String osVer = String.valueOf(Build.VERSION.RELEASE);
            String manufacturer = Build.BRAND;
            String model = Build.MODEL;
            String buildVer = String.valueOf(Build.VERSION.SDK_INT);
            Log.d("dev osVer", osVer);
            Log.d("dev manufacturer", manufacturer);
            Log.d("dev model", model);
            Log.d("dev buildVer", buildVer);

            // Joins OS release, brand, model, SDK level and the static phoneNumber with dashes,
            // for example 13-BRAND-MODEL-33- when no number is known. phoneNumber is still empty
            // here unless an earlier instance in this process set it, because fillPhoneNumber runs
            // later through checkPermissions.
            sessionManager.setDeviceInfo(osVer + "-" + manufacturer + "-" + model + "-" + buildVer + "-" + phoneNumber);
        } catch (Exception ignored) {

        }



        // Each default below is written only when its key is absent, so values changed later by
        // the user or the server survive restarts.
        if (!sessionManager.hasKey("DMT_PASSWORD_REQUIRE")) {
            sessionManager.putValue("DMT_PASSWORD_REQUIRE", "TRUE");
        }

        if (!sessionManager.hasKey("DMT_PASSWORD")) {
            sessionManager.putValue("DMT_PASSWORD", "1234");
        }

        if (!sessionManager.hasKey("VOICE")) {
            sessionManager.putValue("VOICE", "TRUE");
        }


        if (!sessionManager.hasKey("DmtAllow")) {
            sessionManager.putValue("DmtAllow", "FALSE");
        }


        if (!sessionManager.hasKey("BIOMATRIC_LOGIN")) {
            sessionManager.putValue("BIOMATRIC_LOGIN", "FALSE");
        }


        if (!sessionManager.hasKey("alert")) {
            sessionManager.putValue("alert", "Welcome to Recharge Application..");
        }

        if (!sessionManager.hasKey("alert")) {
            sessionManager.putValue("alert", "Welcome to Recharge Application..");
        }
        if (!sessionManager.hasKey("FbToken")) {
            sessionManager.putValue("FbToken", "123");
        }

        // Seeds the base URL that the first step of every attempt chain reads through
        // getServerUrl.
        if (!sessionManager.hasKey("serverUrl")) {
            sessionManager.setServerUrl(AppConfig.SERVER_URL_2);
        }


        // Unlike the neighbouring defaults, this token is overwritten on every start.
        sessionManager.setUniqueToken("MRC123");

        if (!sessionManager.hasKey("memberType")) {
            sessionManager.setMemberType("Retailer");
        }

        if (!sessionManager.hasKey("user_choose")) {
            sessionManager.setUserChoose("retailer");
        }


        biometricSetting = sessionManager.getValue("BIOMATRIC_LOGIN");

        if (biometricSetting.equals("TRUE")) {
            biometricEnabled = true;
        }

        if (biometricSetting.equals("FALSE")) {
            biometricEnabled = false;
        }


        // The same ordered array of all four boxes is handed to every OtpTextWatcher.
        EditText[] editTexts = {otpBox1, otpBox2, otpBox3, otpBox4};

        otpBox1.addTextChangedListener(new OtpTextWatcher(otpBox1, editTexts));
        otpBox2.addTextChangedListener(new OtpTextWatcher(otpBox2, editTexts));
        otpBox3.addTextChangedListener(new OtpTextWatcher(otpBox3, editTexts));
        otpBox4.addTextChangedListener(new OtpTextWatcher(otpBox4, editTexts));

        otpBox1.setFocusable(true);
        // Done on any box validates the current enteredPin. Returning false leaves the keyboard's
        // own Done handling in place.
        otpBox1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validatePinAndProceed();
                }
                return false;
            }
        });

        otpBox2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validatePinAndProceed();
                }
                return false;
            }
        });

        otpBox3.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validatePinAndProceed();
                }
                return false;
            }
        });

        otpBox4.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Only the last box resets serverAttempt before validating;
                    // validatePinAndProceed also resets it when the PIN matches.
                    serverAttempt = 0;
                    validatePinAndProceed();
                }
                return false;
            }
        });

        otpBox4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rebuilds the PIN from all four boxes on every change to the last box; for
                // example, 1, 2, 3 and 4 give 1234. Clearing the last box also fires this, and the
                // three-character result gets the four-digit toast.
                enteredPin = otpBox1.getText().toString().trim() + otpBox2.getText().toString().trim() + otpBox3.getText().toString().trim() + otpBox4.getText().toString().trim();

                // Validation is skipped offline because a stored PIN also makes
                // validatePinAndProceed post loginToServer.
                if (!isInternetAvailable()) {
                    Toast.makeText(getApplicationContext(), "Internet Connection Not Available Please check Wifi/Mobile Data ", Toast.LENGTH_SHORT).show();
                } else {
                    validatePinAndProceed();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }


        });

        // The policy is a remote page, so both terms views check the network before opening it.
        termsAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isInternetAvailable()) {
                    Toast.makeText(getApplicationContext(), "Internet Connection Not Available Please check Wifi/Mobile Data ", Toast.LENGTH_SHORT).show();
                } else {
                    showPrivacyPolicy();
                }

            }
        });

        termsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isInternetAvailable()) {
                    Toast.makeText(getApplicationContext(), "Internet Connection Not Available Please check Wifi/Mobile Data ", Toast.LENGTH_SHORT).show();
                } else {
                    showPrivacyPolicy();
                }

            }
        });

        // If the button's initial text already mentions OTP, the OTP field is shown at once. The
        // same text test is used elsewhere as the screen's state.
        if (loginButton.getText().toString().contains("OTP")) {
            otpEditText.setVisibility(View.VISIBLE);
        }


        // Starts registration: checks network, terms and number, hides the terms controls, reveals
        // the OTP field and starts a fresh sendOtp chain. The label becomes Submit OTP before the
        // server answers, so the login button takes its OTP branch even if sendOtp later fails.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isInternetAvailable()) {
                    Toast.makeText(getApplicationContext(), "Internet Connection Not Available Please check Wifi/Mobile Data ", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!termsCheckBox.isChecked()) {
                    Toast.makeText(getApplicationContext(), "Please accept terms and condition..", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isValidMobile()) {
                    Toast.makeText(getApplicationContext(), "Invalid Mobile Number", Toast.LENGTH_SHORT).show();
                    return;
                }

                termsCheckBox.setVisibility(View.INVISIBLE);
                termsAgreementView.setVisibility(View.INVISIBLE);
                otpEditText.setVisibility(View.VISIBLE);
                serverAttempt = 0;
                sendOtp();
                loginButton.setText("Submit OTP");
            }
        });

        // Opens the phone-number picker on the first tap; later taps type normally until
        // hintPending is set again.
        mobileEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hintPending) {
                    requestPhoneHint();
                    hintPending = false;
                }
            }
        });


        // Uses its own label as state. While it reads Submit OTP, it verifies an OTP; only while
        // it reads exactly Login does it start sendOtp. isValidMobile shows its own toast, hence
        // the bare return.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintPending = true;
                if (!isInternetAvailable()) {
                    Toast.makeText(getApplicationContext(), "Internet Connection Not Available Please check Wifi/Mobile Data ", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!isValidMobile())
                    return;
                if (!termsCheckBox.isChecked()) {
                    Toast.makeText(getApplicationContext(), "Please accept terms and condition..", Toast.LENGTH_LONG).show();
                    return;
                }

                if (loginButton.getText().toString().trim().contains("OTP")) {
                    // More than five characters means at least six. A shorter entry stops here
                    // with Invalid OTP.
                    if (otpEditText.getText().length() > 5) {

                        Log.d("dev eotplen", "" + otpEditText.getText().length());

                        // serverOtp is non-null only after sendOtp saw member not found, so an OTP
                        // typed after the register button but before that reply is not sent.
                        if (serverOtp != null) {
                            verifyRegistrationOtp();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Invalid OTP", Toast.LENGTH_LONG).show();
                        return;
                    }

                }


                // Fresh chain for sendOtp. With the Submit OTP label the equality test below
                // fails, so no second OTP is requested.
                serverAttempt = 0;
                if (loginButton.getText().toString().trim().equalsIgnoreCase("Login")) {
                    sendOtp();
                }


            }
        });

        // Registration mode unless all three keys exist. In PIN mode the number comes from the
        // session, and every registration control is hidden.
        if (!sessionManager.hasKey("user_pin") || !sessionManager.hasKey("uniqueToken") || !sessionManager.hasKey("mobile")) {

            otpLayout.setVisibility(View.INVISIBLE);
            otpEditText.setVisibility(View.INVISIBLE);
            biometricLoginButton.setVisibility(View.INVISIBLE);

        } else {
            mobileEditText.setText(sessionManager.getMobile());
            termsCheckBox.setChecked(true);
            termsCheckBox.setVisibility(View.INVISIBLE);
            registerButton.setVisibility(View.INVISIBLE);
            termsAgreementView.setVisibility(View.INVISIBLE);
            otpEditText.setVisibility(View.INVISIBLE);
            loginButton.setVisibility(View.INVISIBLE);
            otpBox1.requestFocus();

            // When biometric login is on, the prompt created below takes the screen instead of the
            // keyboard.
            try {
                if (!biometricEnabled)
                    showOtpKeyboard();
            } catch (Exception ignored) {

            }
        }


        // May fill the mobile field at once when all four permissions are already granted.
        checkPermissions();

        try {
            // Runs the public IP lookup off the main thread; Volley delivers its result back on
            // the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {


                    fetchPublicIp();
                }
            }).start();
        } catch (Exception ignored) {

        }





        // Location is read only here, so loginToServer always sends the coordinates from activity
        // start.
        gpsTracker = new GPSTracker(MainActivity.this);

        // Without a location, the coordinates stay 0.0, any visible progress dialog is closed, and
        // GPSTracker shows its settings alert.
        if (gpsTracker.canGetLocation) {
            latitude = gpsTracker.getLatitude();
            longitude = gpsTracker.getLongitude();
            serverAttempt = 0;
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // can't get location
            gpsTracker.showSettingsAlert();
        }


        // Main-thread executor, so the biometric callbacks can touch views and start activities
        // directly.
        executor = ContextCompat.getMainExecutor(this);

        // The prompt and the biometric button handler exist only in PIN mode; in registration mode
        // biometricPrompt stays null.
        if (sessionManager.hasKey("user_pin") && sessionManager.hasKey("uniqueToken") && sessionManager.hasKey("mobile")) {
            biometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);


                    // Choosing Use App Password falls back to typing the PIN. Other errors, such
                    // as a cancel, leave the screen as it is.
                    if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                        showOtpKeyboard();
                    }

                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                }

                @Override
                public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);


                    // A successful scan records biometric login as on and reuses the stored
                    // user_pin as enteredPin, so validatePinAndProceed runs the same checks as for
                    // a typed PIN.
                    sessionManager.putValue("BIOMATRIC_LOGIN", "TRUE");

                    if (!sessionManager.hasKey("user_pin")) {
                        sessionManager.setUserPin("1234");
                    }
                    serverAttempt = 0;
                    enteredPin = sessionManager.getUserPin();
                    validatePinAndProceed();
                }
            });

            promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle("Biometric login MRecharge")
                    .setSubtitle("Touch fingure on sensor to Login")
                    .setDescription("use fingureprint to Authenticate")
                    .setNegativeButtonText("Use App Password")
                    .build();

            // Opens the prompt at once on start when biometric login was enabled earlier.
            if (biometricEnabled) {
                biometricPrompt.authenticate(promptInfo);
            }


            biometricLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // && binds looser than &, so when biometricEnabled is false none of the
                    // BiometricUtils checks run. Otherwise all of them are evaluated, with no
                    // short-circuit between them.
                    if (biometricEnabled &&
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &
                                    BiometricUtils.isSdkVersionSupported() & BiometricUtils.hasHardware(getApplicationContext()) & BiometricUtils.hasEnrolled(getApplicationContext()) & BiometricUtils.hasPermission(getApplicationContext())
                                    & BiometricUtils.isBiometricAllowed()) {
                        biometricPrompt.authenticate(promptInfo);
                    } else {
                        Toast.makeText(getApplicationContext(), "Enable Biometric Login From Change PIN Menu ", Toast.LENGTH_LONG).show();
                    }
                }
            });


        }


    }

    /**
     * Subscribes this install to a Firebase messaging topic chosen from the member type. The
     * success listener is empty and thrown exceptions are swallowed, so a failure is silent.
     */
    private void subscribeToTopic(String topic) {
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                        }
                    });

        } catch (Exception ignored) {

        }
    }

    /**
     * Asks api.ipify.org for the public address as plain text. The fallback from IpUtils is
     * assigned right after queuing, so ipAddress has a value while the request is in flight. A
     * later reply or error overwrites it.
     */
    private void fetchPublicIp() {
        Request<String> request = new StringRequest(Request.Method.GET, "https://api.ipify.org/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("dev api.ipify.org", response);

                try {
                    // Replies of four characters or fewer are ignored, leaving the fallback in
                    // place.
                    if (response.length() > 4) {
                        ipAddress = response;
                    }
                } catch (Exception ignored) {
                    ipAddress = IpUtils.getFallbackIp(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ipAddress = IpUtils.getFallbackIp(true);
            }
        }) {

        };
        // Timeout from AppConfig with up to three retries and a backoff multiplier of 1.0, so one
        // lookup can make four tries before the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(AppConfig.REQUEST_TIMEOUT_MS, 3, 1.0F));
        Volley.newRequestQueue(getApplication()).add(request);
        ipAddress = IpUtils.getFallbackIp(true);
    }


    /**
     * Shows the policy page in a WebView inside a dialog. Returning true from
     * shouldOverrideUrlLoading after loading the URL keeps followed links inside the same WebView.
     * Any exception while building or showing the dialog is ignored.
     */
    private void showPrivacyPolicy() {

        try {
            androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this, R.style.CustomAlertDialog);

            dialogBuilder.setTitle("Privacy Policy");
            WebView webView = new WebView(this);

            webView.loadUrl(AppConfig.PRIVACY_POLICY_URL);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            dialogBuilder.setView(webView);
            dialogBuilder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.show();
        } catch (Exception ignored) {

        }


    }


    // Construct a request for phone numbers and show the picker

    private void requestPhoneHint() {
        // The picker needs a client with the Credentials API. connect is asynchronous and reports
        // to this activity's callbacks. Request code 1011 must match the check in
        // onActivityResult.
        GoogleApiClient apiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.CREDENTIALS_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        apiClient.connect();
        HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();
        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(apiClient, hintRequest);
        try {
            startIntentSenderForResult(intent.getIntentSender(),
                    1011, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }


    /**
     * Posted by validatePinAndProceed; it continues the current serverAttempt count rather than
     * resetting it.
     */
    private void retryLogin() {
        loginToServer();
    }


    /**
     * Sums the four check results. Granted is 0 and denied is -1, so any non-zero sum means at
     * least one is missing. With no rationale due for any of them it requests all four directly;
     * otherwise it explains first. When all four are granted it fills the number straight away.
     */
    private void checkPermissions() {

        if (ContextCompat.checkSelfPermission(this, READ_PHONE_STATE) +
                ContextCompat.checkSelfPermission(this, ACCESS_NETWORK_STATE) +
                ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) +
                ContextCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION) != 0) {

            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, READ_PHONE_STATE) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, ACCESS_NETWORK_STATE) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, ACCESS_FINE_LOCATION) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, ACCESS_COARSE_LOCATION)) {

                ActivityCompat.requestPermissions(this, new String[]{
                        READ_PHONE_STATE, ACCESS_NETWORK_STATE, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, 123);
            } else {

                androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this, R.style.CustomAlertDialog);

                dialogBuilder.setTitle("Permission Require..");
                dialogBuilder.setMessage("Phone and Location Permission Require to use the Application for Details please read our privacy policy ");
                dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // READ_PHONE_STATE goes through permissionLauncher, so a grant calls
                        // fillPhoneNumber. The other three use the older request with code 123.
                        permissionLauncher.launch(READ_PHONE_STATE);
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{ACCESS_NETWORK_STATE, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, 123);


                    }
                });
                dialogBuilder.setNegativeButton("Cancel", null);
                final Dialog dialog = dialogBuilder.create();
                try {
                    dialog.show();
                } catch (Exception ignored) {

                }

            }
        } else {
            fillPhoneNumber();
        }
    }

    /**
     * Trims and drops leading zeros, then requires exactly ten digits. For example, 01234567890
     * becomes 1234567890 and passes, while 00012 becomes 12 and fails. Each failure shows a toast
     * and marks the field, so callers need not report it again.
     */
    private boolean isValidMobile() {
        String mid = mobileEditText.getText().toString().trim();

        if (mid != null) {
            mid = mid.replaceFirst("^0+", "");
        }
        if (mid == null || mid.length() != 10) {
            Toast.makeText(getApplicationContext(), "Invalid Mobile Number ", Toast.LENGTH_SHORT).show();
            mobileEditText.setError("Invalid Mobile Number");

            return false;
        } else if (mid.length() != 10 || !mid.matches("[0-9]+")) {
            mobileEditText.setError("Invalid Mobile Number");
            Toast.makeText(getApplicationContext(), "Invalid Mobile Number ", Toast.LENGTH_SHORT).show();

            return false;
        } else {
            return true;
        }

    }

    /**
     * Registered in a field initializer because registerForActivityResult must run before the
     * activity is started. A denial is only logged, leaving the field to manual entry or the
     * picker.
     */
    private ActivityResultLauncher<String> permissionLauncher =

            registerForActivityResult(new ActivityResultContracts
                            .RequestPermission(), new ActivityResultCallback<Boolean>() {
                        @Override
                        public void onActivityResult(Boolean result) {
                            if (result) {
                                Log.e("dev True", "onActivityResult: PERMISSION GRANTED");
                                fillPhoneNumber();
                            } else {
                                Log.e("dev false", "onActivityResult: PERMISSION DENIED");
                            }
                        }
                    }
            );


    /**
     * Reads the SIM's line number when PhoneUtils.isReady allows. It strips spaces and dashes and
     * keeps the last ten characters; for example, +00 12345-67890 becomes +001234567890 and then
     * 1234567890. A null number or a thrown error leaves phoneNumber unchanged. The field is
     * filled only for values longer than five characters, and only when no mobile is stored.
     */
    public void fillPhoneNumber() {
        if (PhoneUtils.isReady(this)) {

            TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            try {
                phoneNumber = tMgr.getLine1Number().trim().replaceAll(" ", "").replaceAll("-", "");
                if (phoneNumber.length() > 10) {

                    phoneNumber = phoneNumber.substring(phoneNumber.length() - 10);
                }
            } catch (Exception ignored) {

            }

            if (phoneNumber.length() > 5) {
                if (!sessionManager.hasKey("mobile"))
                    mobileEditText.setText(phoneNumber);


            }

            Log.d("dev Mobile", phoneNumber);
        }
    }

    /**
     * Refreshes the member profile in SessionStore from the server, choosing the base URL by
     * attempt. Step 1 uses the stored URL, steps 2 to 6 use SERVER_URL_2 to SERVER_URL_6, step 7
     * uses AppConfig.currentServerUrl, and step 8 shows errorMessage and stops. Each Volley
     * failure posts another call, moving the chain to the next URL.
     */
    public void loginToServer() {

        Log.d("dev", serverUrl + "LogintoserverRequest");
        // The counter rises before the network check, so calls made while offline still use up
        // steps of the chain.
        serverAttempt = serverAttempt + 1;

        if (!isInternetAvailable()) {
            Toast.makeText(getApplicationContext(), "Internet Connection Not Available Please check Wifi/Mobile Data ", Toast.LENGTH_LONG).show();
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (serverAttempt == 1) {
            serverUrl = sessionManager.getServerUrl();
        }

        if (serverAttempt == 2) {
            serverUrl = AppConfig.SERVER_URL_2;
        }
        if (serverAttempt == 3) {
            serverUrl = AppConfig.SERVER_URL_3;
        }

        if (serverAttempt == 4) {
            serverUrl = AppConfig.SERVER_URL_4;
        }

        if (serverAttempt == 5) {
            serverUrl = AppConfig.SERVER_URL_5;
        }

        if (serverAttempt == 6) {
            serverUrl = AppConfig.SERVER_URL_6;
        }

        if (serverAttempt == 7) {
            serverUrl = AppConfig.currentServerUrl;
        } else if (serverAttempt > 7) {


            Toast.makeText(getApplicationContext(),
                    errorMessage,
                    Toast.LENGTH_SHORT).show();
            return;
        }


        progressDialog.setTitle("Authenticating..");
        // The message carries the step number; for example, the third URL shows Please Wait..3.
        progressDialog.setMessage("Please Wait.." + serverAttempt);
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        try {
            progressDialog.show();
        } catch (Exception ignored) {

        }

        String endpoint;

        if ("com.talvedor".toLowerCase().contains("mrecharge")) {
            endpoint = "LoginNew";
        } else {
            endpoint = "Login";
        }

        Log.d("dev endpoint", serverAttempt + ":" + serverUrl + "-->" + endpoint);

        // POST to the base URL plus the endpoint; the form fields come from getParams below.
        Request<String> request = new StringRequest(Request.Method.POST, serverUrl + endpoint, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.d("dev", serverUrl + "-->" + response);

                try {

                    // Every element of the reply array is handled. getString throws for a missing
                    // key, which abandons the rest of the array and ends in the Fail toast.
                    // EmailID is the exception, because it has its own catch.
                    JSONArray myJson = new JSONArray(response.trim());
                    for (int i = 0; i < myJson.length(); i++) {

                        JSONObject myObject = myJson.getJSONObject(i);
                        if (myObject.getString("OutputData").equalsIgnoreCase("success")) {
                            Log.d("dev", "serverreqURL" + serverUrl);

                            // The URL that answered becomes both the process-wide current URL and
                            // the stored one, so the next chain's first step uses it.
                            AppConfig.currentServerUrl = serverUrl;

                            String notice = myObject.getString("Notice");

                            sessionManager.setServerUrl(serverUrl);
                            String balance = "" + myObject.getString("balance");
                            String dmtBalance = "" + myObject.getString("Dmt_Balance");
                            String alert = "" + myObject.getString("Alert");
                            String mobile = myObject.getString("Mobile");
                            String memberType = myObject.getString("member_type");
                            String companyName = myObject.getString("company_name");
                            String contactPerson = myObject.getString("contact_person");
                            String distName = myObject.getString("DistName");
                            String distNumber = myObject.getString("DistNumber");
                            String memberCode = myObject.getString("member_code");
                            String serverPin = myObject.getString("ServerPIN");
                            // Only the first four characters are kept; for example, 123456 is
                            // stored as 1234.
                            if (serverPin.length() > 4) {
                                serverPin = serverPin.substring(0, 4);
                            }

                            // getBoolean accepts a JSON boolean or the text true or false. The
                            // session keeps it as TRUE or FALSE, matching the default written in
                            // onCreate.
                            if (myObject.getBoolean("DmtAllow")) {
                                sessionManager.putValue("DmtAllow", "TRUE");
                            } else {
                                sessionManager.putValue("DmtAllow", "FALSE");
                            }

                            sessionManager.setServerPin(serverPin);


                            sessionManager.setMemberId(myObject.getString("member_id"));
                            sessionManager.setLockAmount(myObject.getString("LockAmount"));
                            sessionManager.setNotice(notice);

                            sessionManager.setAlert(alert);
                            sessionManager.setBalance(balance);
                            sessionManager.setMobile(mobile);
                            sessionManager.setContactPerson(contactPerson);
                            sessionManager.setDistName(distName);
                            sessionManager.setCompanyName(companyName);
                            sessionManager.setDistNumber(distNumber);
                            sessionManager.setMemberCode(memberCode);
                            sessionManager.setDmtBalance(dmtBalance);

                            sessionManager.setServerUrl(serverUrl);

                            try {
                                String emailId = myObject.getString("EmailID");
                                sessionManager.setEmailId(emailId);

                            } catch (Exception ignored) {

                            }
                            try {
                                // Any member type other than Retailer, ignoring case, is treated
                                // as distributor for both the stored choice and the messaging
                                // topic.
                                if (memberType.equalsIgnoreCase("Retailer")) {
                                    sessionManager.setMemberType(memberType);
                                    sessionManager.setUserChoose("retailer");
                                    subscribeToTopic("RETAILER");

                                } else {
                                    sessionManager.setMemberType(memberType);
                                    sessionManager.setUserChoose("distri");
                                    subscribeToTopic("DISTRIBUTOR");

                                }
                            } catch (Exception ignored) {

                            }

                            // A successful login only updates the session and shows a toast. In
                            // this class the call comes from validatePinAndProceed, which has
                            // already navigated.
                            Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
                        } else {
                            // A failed login routes by the OutputData text. A Session message goes
                            // to LoginActivity. A PlayStore message opens the update dialog and
                            // skips finish through continue. Anything else goes to PinActivity.
                            // The first and last cases finish this activity.
                            if (myObject.getString("OutputData").contains("Session")) {
                                Toast.makeText(getApplicationContext(), myObject.getString("OutputData"), Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                startActivity(intent);

                            } else if (myObject.getString("OutputData").contains("PlayStore")) {
                                Toast.makeText(getApplicationContext(), myObject.getString("OutputData"), Toast.LENGTH_LONG).show();
                                showStoreUpdateDialog(myObject.getString("OutputData"));
                                continue;
                            } else {
                                Toast.makeText(getApplicationContext(), myObject.getString("OutputData"), Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(getApplicationContext(), PinActivity.class);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                startActivity(intent);

                            }
                            finish();
                        }


                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The message is kept for the final toast, and the next attempt is posted rather
                // than called, so it runs after this callback returns.
                errorMessage = ValidationUtils.getErrorMessage(error);
                Log.d("dev err", "" + errorMessage);
                progressDialog.dismiss();
                pendingRunnable = () -> retry();
                handler.post(pendingRunnable);
            }

            private void retry() {

                loginToServer();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();


                String phoneCompany = Build.BRAND;
                String phoneModel = Build.MODEL;

                Log.d("dev latitude", "" + latitude);
                Log.d("dev longitude", "" + longitude);
                Log.d("dev imei", sessionManager.getImei());
                Log.d("dev phoneCompany", "" + phoneCompany);
                Log.d("dev phoneModel", "" + phoneModel);

                Log.d("dev MemberID", sessionManager.getMemberId());
                Log.d("dev Version", "128");



                params.put("latitude", "" + latitude);
                params.put("longitude", "" + longitude);
                params.put("imei", sessionManager.getImei());
                params.put("phoneCompany", "" + phoneCompany);
                params.put("phoneModel", "" + phoneModel);

                params.put("MemberID", "" + sessionManager.getMemberId());
                params.put("TokenNumber", "" + sessionManager.getTokenNumber());
                params.put("FbToken", "" + sessionManager.getFbToken());
                params.put("Version", "128");

                if ("com.talvedor".toLowerCase().contains("mrecharge")) {
                    params.put("ipaddress", "" + ipAddress);
                }

                Log.d("dev", "Refreshed ipaddress: " + ipAddress);


                return params;
            }
        };
        // As with the IP lookup, Volley may retry each URL up to three more times before the error
        // listener moves the chain on.
        request.setRetryPolicy(new DefaultRetryPolicy(AppConfig.REQUEST_TIMEOUT_MS, 3, 1.0F));
        Volley.newRequestQueue(getApplication()).add(request);

    }

    /**
     * Posts the mobile number to SendOTP, using the same URL rotation as loginToServer but
     * stopping past step 7 with its own toast. A parsed reply resets serverAttempt and records the
     * answering URL. Status True opens OtpActivity with the number. A PlayStore message opens the
     * update dialog. Member not found switches this screen to OTP entry for registration. Any
     * other message is shown.
     */
    public void sendOtp() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        serverAttempt = serverAttempt + 1;
        Log.d("dev", "serverreqcounter" + serverAttempt);

        if (serverAttempt == 1) {
            serverUrl = sessionManager.getServerUrl();
        }

        if (serverAttempt == 2) {
            serverUrl = AppConfig.SERVER_URL_2;
        }
        if (serverAttempt == 3) {
            serverUrl = AppConfig.SERVER_URL_3;
        }

        if (serverAttempt == 4) {
            serverUrl = AppConfig.SERVER_URL_4;
        }

        if (serverAttempt == 5) {
            serverUrl = AppConfig.SERVER_URL_5;
        }

        if (serverAttempt == 6) {
            serverUrl = AppConfig.SERVER_URL_6;
        }

        if (serverAttempt == 7) {
            serverUrl = AppConfig.currentServerUrl;
        } else if (serverAttempt > 7) {


            Toast.makeText(getApplicationContext(), "Server Problem Please call Customer Care..", Toast.LENGTH_LONG).show();
            return;
        }

        Log.d("dev", "Called Url" + serverUrl);
        progressDialog.setTitle("Authenticating..");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        try {
            progressDialog.show();
        } catch (Exception ignored) {

        }

        Request<String> request = new StringRequest(Request.Method.POST, serverUrl + "SendOTP", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("dev", "URL" + AppConfig.currentServerUrl + "SendOTP");
                Log.d("dev", response);
                progressDialog.dismiss();

                try {
                    // Set before parsing, so even an unparseable reply marks this URL as current
                    // and stored.
                    AppConfig.currentServerUrl = serverUrl;
                    sessionManager.setServerUrl(AppConfig.currentServerUrl);


                    JSONArray myJson = new JSONArray(response);
                    // Reset as soon as the reply parses, so the next sendOtp or login starts a
                    // fresh chain.
                    serverAttempt = 0;
                    for (int i = 0; i < myJson.length(); i++) {

                        JSONObject myObject = myJson.getJSONObject(i);

                        if (myObject.getString("Status").equalsIgnoreCase("True")) {
                            Intent intent = new Intent(getApplicationContext(), OtpActivity.class);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent.putExtra("mobile", mobileEditText.getText().toString().trim());
                            startActivity(intent);
                            finish();

                        } else if (myObject.getString("OutputData").contains("PlayStore")) {
                            Toast.makeText(getApplicationContext(), myObject.getString("OutputData"), Toast.LENGTH_LONG).show();
                            showStoreUpdateDialog(myObject.getString("OutputData"));


                        } else if (myObject.getString("Status").equalsIgnoreCase("False") & myObject.getString("OutputData").toLowerCase().contains("member not found")) {


                            // The OTP stays on the server, which checks the typed one.
                            serverOtp = "";

                            // Same layout change the register button makes, here caused by the
                            // server reply. The return stops at the first such element.
                            termsCheckBox.setVisibility(View.INVISIBLE);
                            termsAgreementView.setVisibility(View.INVISIBLE);
                            otpEditText.setVisibility(View.VISIBLE);

                            loginButton.setText("Submit OTP");
                            otpEditText.setFocusable(true);
                            otpEditText.setSelected(true);
                            return;

                        } else {
                            Toast.makeText(getApplicationContext(), myObject.getString("OutputData"), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    Log.d("dev err", "" + e.getMessage());
                    // A reply that is not a JSON array fails before the reset above, so the next
                    // URL is tried and the chain still ends after step 7.
                    sendOtp();

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // The next URL is requested before the toast. Once the chain passes step 7, the
                // recursive call only shows its own toast and returns.
                sendOtp();
                String errorMessage = ValidationUtils.getErrorMessage(error);
                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Read from the field when Volley builds the body, not when sendOtp was called.
                params.put("MobileNo", mobileEditText.getText().toString().trim());
                params.put("Version", "128");
                return params;
            }

        };
        request.setRetryPolicy(new DefaultRetryPolicy(AppConfig.REQUEST_TIMEOUT_MS, 3, 1.0F));
        Volley.newRequestQueue(getApplication()).add(request);


    }

    /** Sends the typed registration OTP to the server; only its answer opens registration. */
    public void verifyRegistrationOtp() {
        // Uses the stored base URL with no rotation and zero retries, so each tap sends exactly
        // one request, and a timeout only shows the error toast.
        progressDialog.setTitle("Authenticating..");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        try {
            progressDialog.show();
        } catch (Exception ignored) {

        }

        Request<String> request = new StringRequest(Request.Method.POST, sessionManager.getServerUrl() + "VerifyOTP", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONArray myJson = new JSONArray(response);
                    for (int i = 0; i < myJson.length(); i++) {
                        JSONObject myObject = myJson.getJSONObject(i);
                        // Any element with Status True opens registration with the number; other
                        // elements show their message.
                        if (myObject.getString("Status").equalsIgnoreCase("True")) {
                            Intent intent = new Intent(getApplicationContext(), RegisterActivityOnline.class);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent.putExtra("mobile", mobileEditText.getText().toString().trim());
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), myObject.getString("OutputData"), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), ValidationUtils.getErrorMessage(error), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Both values are read from the fields, trimmed, when Volley builds the body.
                params.put("MobileNo", mobileEditText.getText().toString().trim());
                params.put("OTP", otpEditText.getText().toString().trim());
                params.put("Version", "128");
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(AppConfig.REQUEST_TIMEOUT_MS, 0, 1.0F));
        Volley.newRequestQueue(getApplication()).add(request);
    }

    /**
     * Waits 500 ms so the first box is laid out and focused before asking for the soft keyboard as
     * an implicit request.
     */
    public void showOtpKeyboard() {
        otpBox1.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager manager =
                        (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.showSoftInput(otpBox1, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 500);

    }

    /**
     * Confirm opens this package's store listing, and No continues to PinActivity. Both finish
     * this activity, so the dialog decides where the user goes after a PlayStore reply.
     */
    public void showStoreUpdateDialog(String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        dialogBuilder.setTitle("Make Decision");
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.talvedor"));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);
                finish();

            }
        });

        dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {


                Intent intent = new Intent(getApplicationContext(), PinActivity.class);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);

                finish();


            }
        });

        AlertDialog d = dialogBuilder.create();
        try {
            d.show();
        } catch (Exception ignored) {

        }


    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Only reports the error code from the hint client; requestPhoneHint asks for the picker
     * intent whether or not the connection succeeds.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(this, "err: " + connectionResult.getErrorCode(),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * True when any network reported with type name WIFI or MOBILE is connected. Other types, such
     * as Ethernet, don't count, so a device connected only through them is treated as offline.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = conMgr.getAllNetworkInfo();
        boolean wifi = false, mobile = false;
        for (NetworkInfo anInfo : info) {
            if (anInfo.getTypeName().equalsIgnoreCase("WIFI"))
                if (anInfo.isConnected()) {
                    wifi = true;
                }
            if (anInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                if (anInfo.isConnected()) {
                    mobile = true;
                }
        }
        return (wifi || mobile);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    /**
     * Checks enteredPin locally and navigates. The server login is only posted, so it runs after
     * this method returns; by then a matching PIN has reset serverAttempt to 0, and the chain
     * starts at the stored URL. Checks run in this order: exactly four characters, then the app
     * PIN, then no stored user_pin (sends to PinActivity), then the stored user_pin.
     */
    public void validatePinAndProceed() {

        // Posted whenever a user_pin is stored, before the entered PIN is compared.
        if (sessionManager.hasKey("user_pin")) {
            pendingRunnable = () -> retryLogin();
            handler.post(pendingRunnable);
        }

        Intent intent = new Intent(getApplicationContext(), InfoPageActivity.class);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The balance passed on is the stored value from before the posted login refreshes it.
        intent.putExtra("balance", "" + sessionManager.getBalance());

        if (enteredPin != null && enteredPin.length() == 4) {
            if (enteredPin.equals(sessionManager.getAppPin())) {
                serverAttempt = 0;
                startActivity(intent);
                finish();
            } else if (!sessionManager.hasKey("user_pin")) {
                if (sessionManager.hasKey("user_pin")) {
                    return;
                }
                intent = new Intent(getApplicationContext(), PinActivity.class);
                startActivity(intent);
                finish();
            } else if (enteredPin.equals(sessionManager.getValue("user_pin"))) {
                serverAttempt = 0;
                startActivity(intent);
                finish();

            } else {
                Toast.makeText(getApplicationContext(), "Please check your pin.", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Pin must be 4 digit long", Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Handles only the phone-number picker. The chosen id loses the +91 prefix, spaces and dashes,
     * and a result of ten or more characters is cut to its last ten. A ten-character result ticks
     * the terms box, and if isValidMobile passes, a fresh sendOtp chain starts at once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Obtain the phone number from the result
        if (requestCode == 1011 && resultCode == RESULT_OK) {
            // The picker returns the chosen Credential under this extra key, and its id holds the
            // phone number.
            Credential credentials = intent.getParcelableExtra("com.google.android.gms.credentials.Credential");
            if (credentials != null) {

                phoneNumber = credentials.getId();

                phoneNumber = phoneNumber.replace("+91", "");


                phoneNumber = phoneNumber.trim().replaceAll(" ", "").replaceAll("-", "");

                if (phoneNumber.length() >= 10) {
                    phoneNumber = phoneNumber.substring(phoneNumber.length() - 10);
                }

                mobileEditText.setText(phoneNumber);
                hintPending = true;


                if (mobileEditText.getText().length() == 10)
                    termsCheckBox.setChecked(true);
                // The single & runs isValidMobile even when terms are unchecked, so an invalid
                // number is always flagged.
                if (isValidMobile() & termsCheckBox.isChecked()) {
                    serverAttempt = 0;
                    sendOtp();
                }
            } else {
                Toast.makeText(this, "err",
                        Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Dismisses the dialog and clears every queued handler task, including a posted loginToServer
     * that has not run yet. super.onDestroy sits inside the same try.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onDestroy() {
        try {
            progressDialog.dismiss();
        } catch (Exception ignored) {

        }
        try {
            handler.removeCallbacks(pendingRunnable);
            handler.removeCallbacksAndMessages(null);
            super.onDestroy();
        } catch (Exception ignored) {

        }


    }


    /**
     * Recreates the dialog if needed and reloads SessionStore, then reapplies the mode layout so
     * it follows the keys as they are stored now. With user_pin present but uniqueToken or mobile
     * missing, it changes nothing.
     */
    @Override
    public void onResume() {

        super.onResume();
        try {
            if (progressDialog == null)
                progressDialog = new ProgressDialog(this, R.style.CustomAlertDialog);

        } catch (Exception ignored) {

        }
        try {
            progressDialog.dismiss();

        } catch (Exception ignored) {

        }
        try {

            sessionManager = new SessionStore(getApplicationContext());
        } catch (Exception ignored) {

        }


        if (sessionManager.hasKey("user_pin") && sessionManager.hasKey("uniqueToken") && sessionManager.hasKey("mobile")) {
            mobileEditText.setText(sessionManager.getMobile());
            termsCheckBox.setChecked(true);
            termsCheckBox.setVisibility(View.INVISIBLE);
            registerButton.setVisibility(View.INVISIBLE);
            termsAgreementView.setVisibility(View.INVISIBLE);
            otpEditText.setVisibility(View.INVISIBLE);

            loginButton.setVisibility(View.INVISIBLE);

        } else if (!sessionManager.hasKey("user_pin")) {
            // Shows a number found by fillPhoneNumber or the picker; values of five characters or
            // fewer are ignored.
            if (phoneNumber.length() > 5) {


                mobileEditText.setText(phoneNumber);

            }
            otpLayout.setVisibility(View.INVISIBLE);


            // Keeps the OTP field visible while the button is in its Submit OTP state.
            if (loginButton.getText().toString().contains("OTP")) {
                otpEditText.setVisibility(View.VISIBLE);
                otpEditText.setFocusable(true);
                otpEditText.setSelected(true);
            }

            biometricLoginButton.setVisibility(View.INVISIBLE);
        } else {
            return;
        }

    }


    /**
     * Dismisses any leftover progress dialog whenever the window regains focus, for example after
     * the permission or picker screens close.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {

            }
        }
    }


}
