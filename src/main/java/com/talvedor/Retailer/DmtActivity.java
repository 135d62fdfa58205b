/*
 * Runs a money-transfer screen where the user picks a pay mode, enters an IFSC code (bank mode) or
 * a UPI ID, types the account and the amount twice, then either verifies the account or sends a
 * payout. Both buttons go through validateInputs, a check against the DMT balance cached in
 * SessionStore, and a password dialog, and only then does verifyAccount or transferMoney post to
 * the session's API URL with the member's token and ID. Text watchers keep the amount-in-words
 * label and the IFSC bank lookup in step with typing, and the pay-mode spinner changes how the
 * account fields look and what they accept. Any options-menu item calls fetchBalance, which
 * refreshes the cached balances that those checks read and may speak them aloud.
 */
package com.talvedor.Retailer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.talvedor.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dashboard.AppConfig;
import app.dashboard.SessionStore;
import app.dashboard.ValidationUtils;
import app.dashboard.AmountToWords;
import app.dashboard.DialogHelper;

public class DmtActivity extends AppCompatActivity {
    /**
     * Source of the API base URL, token, member ID, cached balances and flags; it is created in
     * onCreate, so every handler here depends on onCreate having run first.
     */
    SessionStore session;
    Button verifyButton, clearButton, transferButton;
    EditText ifscEdit, accountEdit, reAccountEdit, amountEdit, reAmountEdit;
    TextView amountWordsText, bankDetailsText;
    Spinner payModeSpinner;
    /**
     * Holds "TRUE" until onCreate replaces it with the stored DMT_PASSWORD_REQUIRE value; only the
     * exact string "FALSE" hides the password field in the dialogs.
     */
    String dmtPasswordRequire = "TRUE";
    /**
     * Set only by fetchBalance, which shuts down any earlier instance before making a new one, so
     * at most one engine is kept at a time.
     */
    TextToSpeech tts;

    /**
     * Asks the server to check the account for the chosen mode and shows its answer; it is called
     * only from the verify dialog, after validateInputs and the minimum-balance check have passed.
     */
    private void verifyAccount(final String mode, final String ifsc, final String account, final String amount, final String password) {


        // The dialog is cancelable, so the user can dismiss it while the request is still running;
        // the response and error handlers dismiss it again.
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.CustomAlertDialog);
        progressDialog.setTitle("Processing.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();

        Request<String> stringRequest = new StringRequest(Request.Method.POST, session.getApiUrl() + "verify",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.d("dev transfer", "" + response);
                        try {

                            // The reply is read as a JSON array and each element is handled on its
                            // own, so a reply with two objects shows two dialogs.
                            JSONArray jsonarray = new JSONArray(response.trim());
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonobject = jsonarray.getJSONObject(i);
                                if (jsonobject.getString("Status").equalsIgnoreCase("True")) {

                                    Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
                                    DialogHelper.showMessage(DmtActivity.this, "Success", "" + jsonobject.getString("OutputData"));
                                    // On success the server's OutputData is also shown under the
                                    // IFSC field, where the IFSC watcher clears it as soon as that
                                    // field is edited.
                                    bankDetailsText.setText("" + jsonobject.getString("OutputData"));
                                    bankDetailsText.setTextColor(Color.parseColor("#0D29FB"));
                                    bankDetailsText.setVisibility(View.VISIBLE);
                                } else {
                                    DialogHelper.showMessage(DmtActivity.this, "Fail", "" + jsonobject.getString("OutputData"));
                                    Toast.makeText(DmtActivity.this, "Fail", Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            // Text that is not a JSON array, or an element with no Status or
                            // OutputData, lands here and its parser message is shown in the toast.
                            Log.d("dev err", "" + e.getMessage());
                            Toast.makeText(DmtActivity.this, "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // ValidationUtils turns the Volley error into the text shown, and the
                        // progress dialog is closed after the toast.
                        String errorMsgs = ValidationUtils.getErrorMessage(error);
                        Toast.makeText(DmtActivity.this, errorMsgs, Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();

                    }
                }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The server receives the Keyword VERIFY along with the same field set that
                // transferMoney sends under the Keyword DMT.
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("Keyword", "VERIFY");
                params.put("mode", mode);
                params.put("ifsc", ifsc);
                params.put("account", account);
                params.put("amount", amount);
                params.put("password", password);
                return params;
            }


        };
        // Zero retries means a single attempt that times out after AppConfig.requestTimeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                AppConfig.requestTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Each call makes a new Volley queue just for this one request.
        Volley.newRequestQueue(DmtActivity.this).add(stringRequest);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmt);
        // Must come before the listeners below are used, since they all read the session.
        session = new SessionStore(this);
        getSupportActionBar();
        setTitle("Money Transfer");
        // Read once per screen creation, so a change to this stored flag only takes effect the
        // next time the activity is created.
        dmtPasswordRequire = session.getValue("DMT_PASSWORD_REQUIRE");
        verifyButton = (Button) findViewById(R.id.btnVerifyAccount);
        clearButton = (Button) findViewById(R.id.btnClear);
        transferButton = (Button) findViewById(R.id.btnTransfer);
        payModeSpinner = (Spinner) findViewById(R.id.spPayMode);
        bankDetailsText = (TextView) findViewById(R.id.tvBankDetails);
        amountWordsText = (TextView) findViewById(R.id.tvAmountWords);
        ifscEdit = (EditText) findViewById(R.id.etIFSC);
        accountEdit = (EditText) findViewById(R.id.etAccount);
        reAccountEdit = (EditText) findViewById(R.id.etReAccount);
        amountEdit = (EditText) findViewById(R.id.etAmount);
        reAmountEdit = (EditText) findViewById(R.id.etReAmount);
        // FLAG_SECURE stops the window's contents from showing in screenshots and on non-secure
        // displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);


        // Resets every input and the spinner to its first entry; setting the field text also fires
        // the watchers below, and the amount-in-words label is hidden again explicitly.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                amountEdit.setText("");
                reAmountEdit.setText("");
                bankDetailsText.setText("");
                amountWordsText.setText("");
                ifscEdit.setText("");
                accountEdit.setText("");
                reAccountEdit.setText("");
                amountWordsText.setVisibility(View.INVISIBLE);
                payModeSpinner.setSelection(0);
            }

        });

        // The transfer path is validation, then a balance check, then a confirmation dialog with a
        // password, then transferMoney; nothing is sent if the dialog is cancelled.
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (validateInputs() == true) {
                    // The amount is parsed as an int, so only whole-number amounts get past this
                    // point.
                    int amount = Integer.parseInt(amountEdit.getText().toString().trim());
                    double dmtBal = Double.parseDouble(session.getDmtBalance());
                    // A margin of 100 must remain above the amount: with a balance of 1099 and an
                    // amount of 1000, 1099 < 1100 and the transfer is refused, while a balance of
                    // 1100 lets it through.
                    if (dmtBal < amount + 100) {
                        Toast.makeText(DmtActivity.this, "DMT Balance is not enough, Current balance is " + dmtBal, Toast.LENGTH_LONG).show();

                    } else {

                        String confirmText = "Account:" + accountEdit.getText().toString();
                        // The IFSC line is added only when that field holds more than 5
                        // characters, so in UPI mode with an empty IFSC field the summary shows
                        // only the account and the amount.
                        if (ifscEdit.getText().toString().length() > 5) {
                            confirmText = confirmText + "\r\nIFSC:" + ifscEdit.getText().toString();
                        }
                        confirmText = confirmText + "\r\nAmount:" + amountEdit.getText().toString() + " and Applicable charges be carefull amount cannot be reverse";
                        AlertDialog.Builder builder = new AlertDialog.Builder(DmtActivity.this);
                        LayoutInflater inflater = getLayoutInflater();
                        // The same enter_password_layout is used for both transfer and verify;
                        // only the confirm button's text and its action differ.
                        View dialogLayout = inflater.inflate(R.layout.enter_password_layout, null);
                        TextView message = (TextView) dialogLayout.findViewById(R.id.tvNotice);
                        EditText passwordField = (EditText) dialogLayout.findViewById(R.id.etPassword);
                        Button cancelButton = (Button) dialogLayout.findViewById(R.id.btnCancil);
                        Button btnTransfer = (Button) dialogLayout.findViewById(R.id.btnPTransfer);
                        message.setText(confirmText);
                        builder.setView(dialogLayout);
                        // When the password is not required, the hidden field is filled with the
                        // stored DMT_PASSWORD so that isValidPassword and the request still get a
                        // value.
                        if (dmtPasswordRequire.equals("FALSE")) {
                            passwordField.setVisibility(View.INVISIBLE);
                            passwordField.setText(session.getValue("DMT_PASSWORD"));
                        }
                        final AlertDialog dialog = builder.create();
                        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                                // The keyboard's Done key runs the confirm button's handler, so
                                // pressing Done and tapping the button behave the same.
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    btnTransfer.callOnClick();
                                }
                                return false;
                            }
                        });
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        btnTransfer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The dialog stays open while the password check fails, and it is
                                // dismissed before the request starts so a second tap cannot send
                                // the payout again.
                                if (ValidationUtils.isValidPassword(passwordField)) {
                                    dialog.dismiss();
                                    // All values are read from the form at tap time, and the IFSC
                                    // is uppercased before it is sent.
                                    transferMoney(payModeSpinner.getSelectedItem().toString(), ifscEdit.getText().toString().toUpperCase(), accountEdit.getText().toString(), amountEdit.getText().toString(), passwordField.getText().toString());
                                }
                            }
                        });
                        // Touching outside cannot close the dialog; only Cancel or a valid confirm
                        // does.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }


                }
            }

        });

        // The verify path mirrors the transfer path, but it needs a balance of only 10 and calls
        // verifyAccount; the entered amount is still validated and sent.
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (validateInputs() == true) {
                    double dmtBal = Double.parseDouble(session.getDmtBalance());
                    // For example, a balance of 9.5 is refused, and 10 or more goes on to the
                    // dialog.
                    if (dmtBal < 10) {
                        Toast.makeText(DmtActivity.this, "DMT Balance is not enough, Current balance is " + dmtBal + " Minimum Bal 10 is require", Toast.LENGTH_LONG).show();
                    } else {
                        String confirmText = "Account " + accountEdit.getText().toString() + "\r\n" + ifscEdit.getText().toString() + " Verification charges may be apply";
                        AlertDialog.Builder builder = new AlertDialog.Builder(DmtActivity.this);
                        LayoutInflater inflater = getLayoutInflater();
                        View dialogLayout = inflater.inflate(R.layout.enter_password_layout, null);
                        TextView message = (TextView) dialogLayout.findViewById(R.id.tvNotice);
                        EditText passwordField = (EditText) dialogLayout.findViewById(R.id.etPassword);
                        Button cancelButton = (Button) dialogLayout.findViewById(R.id.btnCancil);
                        Button btnTransfer = (Button) dialogLayout.findViewById(R.id.btnPTransfer);
                        if (dmtPasswordRequire.equals("FALSE")) {
                            passwordField.setVisibility(View.INVISIBLE);
                            passwordField.setText(session.getValue("DMT_PASSWORD"));
                        }
                        // The shared layout's confirm button is relabelled here so this dialog
                        // reads as verification.
                        btnTransfer.setText("Verify");
                        message.setText(confirmText);
                        builder.setView(dialogLayout);
                        final AlertDialog dialog = builder.create();
                        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    btnTransfer.callOnClick();
                                }
                                return false;
                            }
                        });
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        btnTransfer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ValidationUtils.isValidPassword(passwordField)) {
                                    dialog.dismiss();
                                    // Same argument order as transferMoney: mode, uppercased IFSC,
                                    // account, amount, password.
                                    verifyAccount(payModeSpinner.getSelectedItem().toString(), ifscEdit.getText().toString().toUpperCase(), accountEdit.getText().toString(), amountEdit.getText().toString(), passwordField.getText().toString());

                                }

                            }
                        });
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                }
            }

        });


        // Modes are matched by substring, so any spinner entry containing "IFSC" or "UPI" switches
        // the form; other entries leave the fields as they were.
        payModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> spinner, View arg1, int position, long id) {

                String payMode = payModeSpinner.getSelectedItem().toString();
                if (payMode.contains("IFSC")) {
                    ifscEdit.setVisibility(View.VISIBLE);
                    // Bank mode shows the IFSC field with capital-letter entry and makes both
                    // account fields numeric.
                    ifscEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                    accountEdit.setHint("Account No..");
                    reAccountEdit.setHint("Re Account No..");
                    accountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    reAccountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

                } else if (payMode.contains("UPI")) {
                    // UPI mode hides the IFSC field but keeps its text, and the account fields
                    // take free text for the UPI ID.
                    ifscEdit.setVisibility(View.INVISIBLE);
                    accountEdit.setHint("UPI ID");
                    reAccountEdit.setHint("Re UPI ID");
                    accountEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    reAccountEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> spinner) {

            }
        });
        // Both amount watchers write to the same amountWordsText, so the label shows whichever
        // amount field was edited last, in a different colour for each field.
        reAmountEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String amountInWrite = reAmountEdit.getText().toString();
                // The label is visible only while the field has at least one character; the length
                // check is what hides it for empty text.
                if (!s.equals("") && s.length() >= 1) {
                    try {
                        amountWordsText.setText(AmountToWords.convert(amountInWrite));
                        amountWordsText.setTextColor(Color.parseColor("#0D29FB"));
                        amountWordsText.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        amountWordsText.setVisibility(View.INVISIBLE);
                    }
                } else {
                    amountWordsText.setVisibility(View.INVISIBLE);
                }

            }
        });

        amountEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String amountInWrite = amountEdit.getText().toString();
                // Same rule as the re-amount watcher: the label shows only for non-empty text that
                // AmountToWords.convert accepts.
                if (!s.equals("") && s.length() >= 1) {
                    try {
                        amountWordsText.setText(AmountToWords.convert(amountInWrite));
                        amountWordsText.setTextColor(Color.parseColor("#000000"));
                        amountWordsText.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        amountWordsText.setVisibility(View.INVISIBLE);
                    }
                } else {
                    amountWordsText.setVisibility(View.INVISIBLE);
                }

            }
        });

        ifscEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Every edit blanks and hides the bank details first, so details from an earlier IFSC
            // never stay next to a changed code.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String ifsc = ifscEdit.getText().toString().toUpperCase();
                bankDetailsText.setText("");
                bankDetailsText.setTextColor(Color.parseColor("#0D29FB"));
                bankDetailsText.setVisibility(View.INVISIBLE);
                // The lookup runs only at exactly 11 characters that also pass isValidIfsc; typing
                // a 12th character clears the details without starting a new lookup.
                if (!s.equals("") && s.length() == 11 && ValidationUtils.isValidIfsc(ifscEdit)) {
                    loadBankByIfsc(ifsc.trim());
                }

            }
        });

    }

    /**
     * A non-empty text is spoken with " Rupay" appended, and an empty or null one is replaced by a
     * fixed greeting; QUEUE_FLUSH drops anything still being spoken.
     */
    private void speakBalance(String text) {
        if (text != null && !"".equals(text)) {
            // Needs tts to be initialised; it is called only from that engine's onInit callback in
            // fetchBalance.
            tts.speak(text + " Rupay", TextToSpeech.QUEUE_FLUSH, null);
        } else {
            text = "Aapka Account balance hai Rupay " + "Welcome To Northwind Payments";
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    /**
     * Looks up the bank for an IFSC with a GET to AppConfig.ifscUrl followed by the code, and
     * shows the bank, branch, district and state under the IFSC field.
     */
    private void loadBankByIfsc(final String ifsc) {
        final ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(this, R.style.CustomAlertDialog);
        progressDialog.setTitle("Loading Bank Data ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();
        Request<String> stringRequest = new StringRequest(Request.Method.GET, AppConfig.ifscUrl + ifsc,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("dev IFSC RESPONCE", "" + response);
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonobject = new JSONObject(response.trim());
                            // Details are shown only when the reply's UPI field is true; a false
                            // value shows a plain "Fail" toast, and a missing field throws into
                            // the catch below.
                            if (jsonobject.getBoolean("UPI")) {
                                String bankDetails = jsonobject.getString("BANK") + ", " + jsonobject.getString("BRANCH") + ", " + jsonobject.getString("DISTRICT") + ", " + jsonobject.getString("STATE");
                                bankDetailsText.setText(bankDetails);
                                bankDetailsText.setTextColor(Color.parseColor("#0D29FB"));
                                bankDetailsText.setVisibility(View.VISIBLE);
                                // Makes the raw JSON readable by dropping quotes and braces and
                                // turning colons into dashes, then shows every field in a dialog
                                // titled with the IFSC.
                                String bankNotice = response.replace("\",", ", ").replace("\"", "").replace(":", "-").replace("{", "").replace("}", "");
                                DialogHelper.showMessage(DmtActivity.this, "IFSC:" + ifsc, "" + bankNotice);
                            } else {
                                Toast.makeText(getApplicationContext(), "Fail", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("dev err", "" + e.getMessage());
                            progressDialog.dismiss();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        String errorMsg = "";
                        try {
                            // Only a reply that has a body is used: the body is decoded as UTF-8
                            // and put on the IFSC field as an error, and timeouts and connection
                            // errors only close the progress dialog.
                            if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                                errorMsg = new String(error.networkResponse.data, "UTF8");
                            }
                        } catch (UnsupportedEncodingException e) {

                        }
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            ifscEdit.setError(errorMsg);
                            Log.d("dev err", "" + errorMsg);
                        }

                        progressDialog.dismiss();
                    }
                }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("IFSC", "" + ifsc);
                return params;
            }

        };
        // Unlike the POST calls here, this lookup allows 3 retries after the first attempt, each
        // under AppConfig.requestTimeout scaled by Volley's default backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                AppConfig.requestTimeout,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(getApplicationContext()).add(stringRequest);

    }


    /**
     * Sends the payout after validation, the balance-margin check and the password dialog have
     * passed; the password comes from the dialog or from the stored DMT_PASSWORD.
     */
    private void transferMoney(final String mode, final String ifsc, final String account, final String amount, final String passwordField) {
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.CustomAlertDialog);
        progressDialog.setTitle("Processing.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();

        // Posts to the session API URL followed by "payout", and the reply uses the same Status
        // and OutputData array shape as verifyAccount.
        Request<String> stringRequest = new StringRequest(Request.Method.POST, session.getApiUrl() + "payout",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.d("dev transfer", "" + response);
                        try {

                            JSONArray jsonarray = new JSONArray(response.trim());
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonobject = jsonarray.getJSONObject(i);
                                if (jsonobject.getString("Status").equalsIgnoreCase("True")) {

                                    Toast.makeText(DmtActivity.this, "Success", Toast.LENGTH_SHORT).show();
                                    DialogHelper.showMessage(DmtActivity.this, "Success", "" + jsonobject.getString("OutputData"));
                                    bankDetailsText.setText("" + jsonobject.getString("OutputData"));
                                    bankDetailsText.setTextColor(Color.parseColor("#0D29FB"));
                                    bankDetailsText.setVisibility(View.VISIBLE);
                                    // Clearing the form fires the text watchers, and clearing
                                    // ifscEdit blanks and hides bankDetailsText again, so the
                                    // success dialog is where OutputData stays visible.
                                    accountEdit.setText("");
                                    reAccountEdit.setText("");
                                    amountEdit.setText("");
                                    reAmountEdit.setText("");
                                    ifscEdit.setText("");
                                } else {
                                    // A failed transfer keeps every field filled so the user can
                                    // correct them and try again.
                                    DialogHelper.showMessage(DmtActivity.this, "Fail", "" + jsonobject.getString("OutputData"));
                                }
                            }
                        } catch (JSONException e) {
                            Log.d("dev err", "" + e.getMessage());
                            progressDialog.dismiss();
                            Toast.makeText(DmtActivity.this, "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The progress dialog closes before the error toast; with zero retries, a
                        // timeout ends the attempt at once.
                        progressDialog.dismiss();
                        String errorMsg = ValidationUtils.getErrorMessage(error);
                        Toast.makeText(DmtActivity.this, errorMsg, Toast.LENGTH_SHORT).show();

                    }
                }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                // The amount goes under the key "ammount" here, while verifyAccount sends the key
                // "amount"; the server reads the key exactly as spelled.
                params.put("Keyword", "DMT");
                params.put("mode", mode);
                params.put("ifsc", ifsc);
                params.put("account", account);
                params.put("ammount", amount);
                params.put("password", passwordField);
                return params;
            }


        };
        // A single attempt with no retry, so a timed-out payout is never posted a second time by
        // Volley.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                AppConfig.requestTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(DmtActivity.this).add(stringRequest);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item refreshes the live balance.
        Thread t = new Thread(new Runnable() {
            public void run() {
                fetchBalance();
            }});
        t.start();

        // The superclass result is returned, so selecting an item is not treated as handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the live balances, stores them in the session for the transfer and verify checks,
     * shows them in a dialog and, unless VOICE is "FALSE", speaks them.
     */
    public void fetchBalance() {

        Request<String> stringRequest = new StringRequest(Request.Method.POST, session.getApiUrl() +
                "GetBal",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("dev", response);
                        try {
                            JSONArray jsonarray = new JSONArray(response);
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonobject = jsonarray.getJSONObject(i);
                                // Only an element with a true Status updates the session; a false
                                // Status changes nothing and shows no dialog.
                                if (jsonobject.getString("Status").equalsIgnoreCase("True")) {
                                    String balance = jsonobject.getString("balance");
                                    session.setBalance(balance);
                                    String dmtBalance = "" + jsonobject.getString("Dmt_Balance");
                                    session.setDmtBalance(dmtBalance);
                                    String dashboardNotice = "Hi " + session.getMemberName() + "(" + session.getLoginId() + ")\r\nRegular Bal: " + session.getBalance() + "\r\nDMT Balance:" + session.getDmtBalance();
                                    DialogHelper.showMessage(DmtActivity.this, "Live Account Balance", dashboardNotice);
                                    if (tts != null) {
                                        // The previous engine is released before a new one
                                        // replaces it, so repeated refreshes do not keep several
                                        // engines alive.
                                        tts.shutdown();
                                    }
                                    tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                                        @Override
                                        public void onInit(int status) {
                                            // Voice output is skipped only when the VOICE value is
                                            // exactly "FALSE"; the balances are still stored and
                                            // shown either way.
                                            if (!session.getValue("VOICE").equals("FALSE")) {
                                                if (status == TextToSpeech.SUCCESS) {
                                                    int result = tts.setLanguage(new Locale("HIN", "IN"));

                                                    // A missing or unsupported language is only logged,
                                                    // and nothing is spoken.
                                                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                                        Log.e("error", "This Language is not supported");
                                                    } else {
                                                        String welcomeMessage = "Regular Balanc" + session.getBalance().toString() + "aur DMT Balanc" + session.getDmtBalance().toString();
                                                        speakBalance(welcomeMessage);
                                                    }

                                                } else {
                                                    Log.e("error", "Initilization Failed!");
                                                }
                                            }
                                        }
                                    });


                                }
                            }
                        } catch (JSONException e) {
                            Log.d("dev err", "" + e.getMessage());
                            // When the reply cannot be parsed, the last cached balances from the
                            // session are shown instead, so the dialog may be out of date.
                            String dashboardNotice = "Hi " + session.getMemberName() + "(" + session.getLoginId() + ")\r\nRegular Bal: " + session.getBalance() + "\r\nDMT Balance:" + session.getDmtBalance();
                            DialogHelper.showMessage(DmtActivity.this, "Live Account Balance", dashboardNotice);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errorMsg = ValidationUtils.getErrorMessage(error);
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                        // On a network error only the cached regular balance is shown, without the
                        // DMT balance.
                        String message = "Hi " + session.getMemberName() + ", Your Current Balance : " + session.getBalance();
                        DialogHelper.showMessage(DmtActivity.this, "Balance", message);
                    }
                }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                return params;
            }


        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                AppConfig.requestTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(getApplication()).add(stringRequest);

    }

    /**
     * Checks every rule without stopping at the first failure, so each bad field gets its own
     * error marker, and returns true only if all rules pass.
     */
    private boolean validateInputs() {
        boolean validator = true;
        // isValidIfsc runs in every mode, so its result counts even when UPI is selected.
        if (!ValidationUtils.isValidIfsc(ifscEdit))
            validator = false;
        // In bank mode the IFSC must be exactly 11 characters.
        if (payModeSpinner.getSelectedItem().toString().contains("IFSC") && (ifscEdit.getText().toString().length() != 11)) {
            ifscEdit.setError("Invalid IFSC Code");
            validator = false;
        }
        // "Amount Required" appears only when both amount fields are empty; when just one is
        // filled, such as "500" and "", the mismatch branch flags both.
        if (amountEdit.getText().length() < 1 && reAmountEdit.getText().length() < 1) {
            amountEdit.setError("Amount Required");
            reAmountEdit.setError("Amount Required");
            validator = false;
        } else if (!amountEdit.getText().toString().equals(reAmountEdit.getText().toString())) {
            amountEdit.setError("Amount Mismatch");
            reAmountEdit.setError("Amount Mismatch");
            validator = false;
        }

        // Same pattern for the account: both empty gives "Account No is Empty", and otherwise the
        // two must match exactly and, in UPI mode, each must pass isValidUpiId.
        if (accountEdit.getText().length() < 1 && reAccountEdit.getText().length() < 1) {
            accountEdit.setError("Account No is Empty");
            reAccountEdit.setError("Account No is Empty");
            validator = false;
        } else {
            if (payModeSpinner.getSelectedItem().toString().contains("UPI")) {
                if (!ValidationUtils.isValidUpiId(accountEdit))
                    validator = false;
                if (!ValidationUtils.isValidUpiId(reAccountEdit))
                    validator = false;
            }
            // The match is an exact string comparison, so a space before or after the text makes
            // otherwise equal values count as a mismatch.
            if (!accountEdit.getText().toString().equals(reAccountEdit.getText().toString())) {
                accountEdit.setError("Account Mismatch");
                reAccountEdit.setError("Account Mismatch");
                validator = false;
            }

        }

        return validator;
    }
}
