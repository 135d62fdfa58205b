/*
 * Shows a form that registers a new retailer or, when a 10-digit mobile number is preset, updates
 * an existing one. Submitting runs validateForm, then confirmRegistration shows a summary, and
 * confirming calls sendEmailOtp. Its reply is handled by EmailUpdateListener, whose OTP dialog
 * leads to verifyEmailOtp, which sends the full form. The requestType field (NEWRETAILER or
 * UPDATERETAILER) travels through that chain as the Keyword parameter. Each request is a Volley
 * POST carrying the session's unique token and member ID, shown behind a progress dialog that its
 * callbacks dismiss.
 */
package app.retailer;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.talvedor.DashboardActivity;
import com.talvedor.GPSTracker;
import com.talvedor.PinActivity;
import com.talvedor.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dashboard.AppConfig;
import app.dashboard.DialogHelper;
import app.dashboard.SessionStore;
import app.dashboard.ValidationUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class RetailerRegisterFragment extends Fragment {
	EditText mobileInput;
	EditText panInput;
	EditText aadharInput;
	EditText emailInput;
	EditText nameInput;
	EditText shopInput;
	EditText addressInput;
	EditText noticeInput;
	Button registerButton;
	Button backButton;
	LinearLayout rootLayout;
	TextView infoView;
	SessionStore session;
	GPSTracker locationTracker;
	/**
	 * Static, so a value assigned before onCreateView runs selects the mode: exactly 10 characters
	 * switches to update mode, and any other length keeps register mode.
	 */
	public static String prefilledMobile = "";
	/**
	 * Stay at 0.0 until onCreateView or fetchRetailerProfile reads them from the location tracker.
	 */
	double latitude=0.0, longitude=0.0;
	/**
	 * Also restores the mobile hint; called after a successful verification when the logged-in
	 * member is not a retailer.
	 */
	private void clearFields() { mobileInput.setText(""); mobileInput.setHint("Mobile No"); panInput.setText(""); aadharInput.setText(""); emailInput.setText(""); nameInput.setText(""); shopInput.setText(""); addressInput.setText(""); }
	/**
	 * Sent as Keyword on both OTP requests; onCreateView changes it to UPDATERETAILER in update
	 * mode.
	 */
	String requestType="NEWRETAILER";
	Boolean registerFlag=false;
	/**
	 * Prefills the form from the server for the given mobile number. Each array entry with a true
	 * Status overwrites the six profile fields, so with several entries the last one wins. A false
	 * entry shows OutputData in a dialog, a toast and the info view.
	 */
	private void fetchRetailerProfile(final String mobile) {
		final ProgressDialog pDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
		pDialog.setTitle("Processing.. ");
		pDialog.setMessage("Please Wait..");
		pDialog.setIcon(R.drawable.notification);
		pDialog.setCancelable(true);
		pDialog.show();
		Request<String> req = new StringRequest(Request.Method.POST, AppConfig.baseUrl +"FetchRetailerProfileData", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				pDialog.dismiss();
				Log.d("veer recharge", ""+response);
				try {
					// A body that is not a JSON array, or an entry missing a requested key, ends
					// in the catch, which only logs and leaves the fields as they were.
					JSONArray array = new JSONArray(response.trim());
					for (int a = 0; a < array.length(); a++) {
						JSONObject r = array.getJSONObject(a);
						if (r.getString("Status").equalsIgnoreCase("True")) {
							Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();
							panInput.setText(r.getString("Pan"));
							aadharInput.setText(r.getString("Aadhar"));
							emailInput.setText(r.getString("Email"));
							nameInput.setText(r.getString("Name"));
							shopInput.setText(r.getString("Counter"));
							addressInput.setText(r.getString("Address"));

						} else {
							DialogHelper.showDialog(getActivity(), "Fail", "" + r.getString("OutputData"));
							Toast.makeText(getActivity(), ""+r.getString("OutputData"), Toast.LENGTH_LONG).show();
							infoView.setText("" + r.getString("OutputData"));
							infoView.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					Log.d("veer err", "" + e.getMessage());
					pDialog.dismiss();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pDialog.dismiss();
				String message = ValidationUtils.getErrorMessage(error);
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				try{
					 // Refreshes the stored coordinates when Volley builds the body; a tracker
					 // failure is ignored and the previous values stay.
					 latitude = locationTracker.getLatitude();
					 longitude = locationTracker.getLongitude();
				}catch (Exception e){ }
				Map<String, String> params = new HashMap<>();
				params.put("uniqueToken",session.getUniqueToken());
				params.put("MemberID",session.getMemberId());
				params.put("MobileNumber",mobile);

				return params;
			}
		};
		// Allows up to three retries; with a backoff multiplier of 1.0 Volley doubles the timeout
		// on each retry, so a timeout T gives attempts of T, 2T, 4T and 8T.
		req.setRetryPolicy(new DefaultRetryPolicy(AppConfig.requestTimeout, 3, 1.0f));
		Volley.newRequestQueue(getActivity()).add(req);
	}

	/**
	 * Asks the server to send an OTP for the entered email and mobile; the reply goes to
	 * EmailUpdateListener, which carries email, mobile and keyword on to verifyEmailOtp.
	 */
	private void sendEmailOtp(final String email, final String mobile, final String keyword) {
		final ProgressDialog pDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
		pDialog.setTitle("Please Wait.. ");
		pDialog.setMessage("Sending eMail OTP...");
		pDialog.setIcon(R.drawable.notification);
		pDialog.setCancelable(true);
		pDialog.show();
		Request<String> req = new StringRequest(Request.Method.POST, session.getBaseUrl() +"NewRegistrationSendOTP", new EmailUpdateListener(this, pDialog, email, mobile, keyword), new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("veer err", "" + error.getMessage());
				pDialog.dismiss();

				String message = ValidationUtils.getErrorMessage(error);
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			}
		}){
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put("uniqueToken",session.getUniqueToken());
				params.put("MemberID",session.getMemberId());
				params.put("EmailID",email);
				params.put("MobileNo",mobile);
				params.put("Version","128");
				// Prefixing with an empty string turns a null keyword into the text null instead
				// of putting a null value in the map.
				params.put("Keyword",""+keyword);
				return params;
			}
		};
		// Zero retries: a timed-out request is not resent, so the server is not asked for a second
		// OTP by the retry policy.
		req.setRetryPolicy(new DefaultRetryPolicy(AppConfig.requestTimeout, 0, 1.0f));
		Volley.newRequestQueue(getActivity()).add(req);
	}
	/**
	 * Fills the email field from device accounts. The first pass keeps the last Google-type
	 * account name and writes it even when empty. The second pass keeps the last name of any
	 * account type and writes it only if the field holds fewer than 4 characters. An exception in
	 * either pass is logged and the other pass still runs. Returns the last name seen, or an empty
	 * string if none.
	 */
	private String loadAccountEmail(){
		String possibleEmail="";
		try {
			Account[] accounts = AccountManager.get(getActivity()).getAccountsByType("com.google");
			for (Account a : accounts) {
				possibleEmail = a.name;
			}
			emailInput.setText(possibleEmail);
		} catch (Exception e) {
			Log.i("Exception", "Exception:" + e);
		}
		try {
			Account[] accounts = AccountManager.get(getActivity()).getAccounts();
			for (Account a : accounts) { possibleEmail = a.name;}
			if (emailInput.getText().length() < 4) { emailInput.setText(possibleEmail); }
		} catch (Exception e) { Log.i("Exception", "Exception:"+ e); }
		Log.i("Exception", "mails:"+ possibleEmail);
		return possibleEmail;
	}

	/**
	 * Runs every check instead of stopping at the first failure, so each validator sees its field
	 * on every submit; any failure makes the result false.
	 */
	private boolean validateForm() {
		boolean valid = true;
		if (!ValidationUtils.isValidMobile(mobileInput)) {
			valid = false;
		}
		if (!ValidationUtils.isValidPan(panInput)) {
			valid = false;
		}
		if (!ValidationUtils.isValidAadhar(aadharInput)) {
			valid = false;
		}
		if (!ValidationUtils.isValidEmail(emailInput)) {
			valid = false;
		}
		if (!ValidationUtils.isNotEmpty(nameInput)) {
			valid = false;
		}
		if (!ValidationUtils.isNotEmpty(shopInput)) {
			valid = false;
		}
		if (!ValidationUtils.isNotEmpty(addressInput)) {
			valid = false;
		}
		return valid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootLayout = (LinearLayout) inflater.inflate(R.layout.register_by_distributor, container, false);
		DashboardActivity.toolbar.setTitle("Register Retailer");
		session = new SessionStore(getActivity());
		noticeInput = (EditText) rootLayout.findViewById(R.id.etNotice);
		mobileInput = (EditText) rootLayout.findViewById(R.id.etMobile);
		panInput = (EditText) rootLayout.findViewById(R.id.etPAN);
		aadharInput = (EditText) rootLayout.findViewById(R.id.etAADHAR);
		emailInput = (EditText) rootLayout.findViewById(R.id.etEmail);
		nameInput = (EditText) rootLayout.findViewById(R.id.etName);
		shopInput = (EditText) rootLayout.findViewById(R.id.etShop);
		addressInput = (EditText) rootLayout.findViewById(R.id.etAddress);
		registerButton = (Button) rootLayout.findViewById(R.id.btnRegister);
		infoView = (TextView) rootLayout.findViewById(R.id.tvInfo);
		backButton = (Button) rootLayout.findViewById(R.id.btnBack);
		// Done on the address field submits as if the register button were tapped; returning false
		// keeps the default keyboard handling.
		addressInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					registerButton.callOnClick();
				}
				return false;
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    getParentFragmentManager().popBackStack();
			}
		});
		// A preset 10-digit mobile number switches the form into update mode
		if (prefilledMobile.length()==10){
			mobileInput.setText(prefilledMobile);
			// Locked so the number used to fetch the profile cannot be edited before the update is
			// sent.
			mobileInput.setEnabled(false);
			mobileInput.setTextColor(getResources().getColor(R.color.Red));
			// Volley delivers the reply after onCreateView returns, so a successful profile load
			// replaces anything written later in this method, such as the account email.
			fetchRetailerProfile(""+prefilledMobile);
			requestType="UPDATERETAILER";
			registerButton.setText("UPDATE");
			noticeInput.setText("Please Update Correct Information Othwewise lead to Deactivation of Service");
			noticeInput.setTextColor(getResources().getColor(R.color.Red));
			DashboardActivity.toolbar.setTitle("Modify Retailer");
		}
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The summary uses CRLF line breaks so each field appears on its own line in the
				// confirmation dialog.
				if (validateForm() && registerButton.getText().toString().toLowerCase()!=("register")) {
					String summary = "Please Confirm Details: " +
							"\r\nMobile:" + mobileInput.getText().toString() +
							"\r\nPAN: " + panInput.getText().toString() +
							"\r\nAadhar: " + aadharInput.getText().toString() +
							"\r\nEmail: " + emailInput.getText().toString() +
							"\r\nName:" + nameInput.getText().toString() +
							"\r\nShop: " + shopInput.getText().toString() +
							"\r\nAddress:" + addressInput.getText().toString();
					// Email and mobile are captured here and passed along the OTP chain; the other
					// fields are read again when verifyEmailOtp builds its request.
					confirmRegistration(summary, emailInput.getText().toString(), mobileInput.getText().toString());
				}
			}
		});

		loadAccountEmail();
		locationTracker = new GPSTracker(getActivity());
		// Without a location fix the tracker's settings prompt is shown and latitude and longitude
		// keep their current values.
		if (locationTracker.canGetLocation()) {
			latitude = locationTracker.getLatitude();
			longitude = locationTracker.getLongitude();
		} else { locationTracker.showSettingsAlert(); }
		return rootLayout;
	}

	/**
	 * Sends the OTP together with the whole form. On a true Status it shows OutputData. Then it
	 * either copies shop, name and email into the session when the member type is Retailer
	 * (case-insensitive) or clears the form, and finally goes back. A false Status whose
	 * OutputData mentions PlayStore opens showPlayStoreDialog; any other false Status shows Wrong
	 * OTP whatever the message says.
	 */
	public void verifyEmailOtp(final String email, final String otp, final String mobile, final String keyword) {
		ProgressDialog pDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
		if (pDialog.isShowing()) { pDialog.dismiss(); }
		pDialog.setTitle("Authenticating..");
		pDialog.setMessage("Verifying eMail OTP...");
		pDialog.setIcon(R.drawable.notification);
		pDialog.setCancelable(true);
		pDialog.show();
		Request<String> req = new StringRequest(Request.Method.POST, session.getBaseUrl() +"NewRegistrationVerifyOTP", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				pDialog.dismiss();
				Log.d("veer EmailOTP", response);
				try {
					JSONArray array = new JSONArray(response.trim());
					for (int a = 0; a < array.length(); a++) {
						JSONObject r = array.getJSONObject(a);
						if (r.getString("Status").equalsIgnoreCase("True")) {
							DialogHelper.showDialog(getActivity(), "Alert...", "" + r.getString("OutputData"));
							if (session.getMemberType().equalsIgnoreCase("Retailer")){
								session.setShopName("" + shopInput.getText().toString());
								session.setName("" + nameInput.getText().toString());
								session.setEmail("" + emailInput.getText().toString());
							}else { clearFields(); }
							getActivity().onBackPressed();
						} else {
							if (r.getString("OutputData").contains("PlayStore")){
								Toast.makeText(getActivity(), ""+r.getString("OutputData"), Toast.LENGTH_LONG).show();
								showPlayStoreDialog(""+r.getString("OutputData"));

							}else {
								Toast.makeText(getActivity(), "Wrong OTP", Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (JSONException e) {
					Log.d("veer err", "" + e.getMessage());
					pDialog.dismiss();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pDialog.dismiss();
				String message = ValidationUtils.getErrorMessage(error);
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put("uniqueToken", session.getUniqueToken());
				params.put("MemberID", session.getMemberId());
				params.put("MobileNumber", mobile);
				params.put("OTP", otp);
				params.put("EmailID", email);
				// Read when the body is built, so edits made after confirming are included, while
				// email and mobile are the values captured at submit.
				params.put("Name", "" + nameInput.getText().toString());
				params.put("PAN", "" + panInput.getText().toString());
				params.put("Aadhar", "" + aadharInput.getText().toString());
				params.put("Shop", "" + shopInput.getText().toString());
				params.put("Address", "" + addressInput.getText().toString());
				params.put("Keyword", "" + keyword);
				return params;
			}
		};
		req.setRetryPolicy(new DefaultRetryPolicy(AppConfig.requestTimeout, 0, 1.0f));
		Volley.newRequestQueue(getActivity()).add(req);
	}


	/**
	 * Offers a choice after the server's PlayStore message: Confirm opens the app's store listing,
	 * No opens PinActivity, and either choice finishes the hosting activity.
	 */
	public void showPlayStoreDialog(String s) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
		alertDialogBuilder.setTitle("Make Decision");
		alertDialogBuilder.setMessage(s);
		alertDialogBuilder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent marketIntent;

				marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.talvedor"));
				marketIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				startActivity(marketIntent);
				getActivity().finish();
			}
		});
		alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(getContext(), PinActivity.class);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				startActivity(intent);
				getActivity().finish();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}



	/**
	 * Shows the summary for the user to check; only Confirm sends the OTP request, and No just
	 * closes the dialog.
	 */
	public void confirmRegistration(String summary, final String email, final String mobile){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
		alertDialogBuilder.setTitle("Confirmation");
		alertDialogBuilder.setMessage(summary);
		alertDialogBuilder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// requestType is read when Confirm is tapped, giving NEWRETAILER or UPDATERETAILER
				// as the keyword.
				sendEmailOtp(email, mobile, requestType);
			}
		});
		alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) { }
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
}
