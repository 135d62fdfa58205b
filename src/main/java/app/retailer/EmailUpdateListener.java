/*
 * Handles the server reply to the email OTP request sent by RetailerRegisterFragment.sendEmailOtp.
 * It closes the progress dialog and parses the reply. On a true Status it opens an OTP entry
 * dialog whose cancel, verify and keyboard Done actions are wired to DismissClickListener,
 * VerifyOtpClickListener and OtpEditorActionListener. The email, mobile and keyword held here are
 * what VerifyOtpClickListener later passes to verifyEmailOtp, so verification reuses the values
 * from the original send. On a false Status the server's OutputData is shown instead.
 */
package app.retailer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talvedor.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dashboard.DialogHelper;
import com.android.volley.Response;

class EmailUpdateListener implements Response.Listener<String> {
	final ProgressDialog progressDialog;
	final String email;
	final String mobile;
	final String keyword;
	final RetailerRegisterFragment fragment;

	EmailUpdateListener(RetailerRegisterFragment fragment, ProgressDialog progressDialog, String email, String mobile, String keyword) {
		this.fragment = fragment;
		this.progressDialog = progressDialog;
		this.email = email;
		this.mobile = mobile;
		this.keyword = keyword;
	}

	@Override
	public void onResponse(String response) {
		// Dismissed before parsing so the spinner closes whether the reply succeeds, fails or
		// cannot be parsed.
		progressDialog.dismiss();
		Log.d("veer UpdateEmailID", response);
		try {
			// Only the first entry of the response is evaluated
			JSONObject r = new JSONArray(response).getJSONObject(0);
			// getString throws JSONException if Status is absent, and an empty array fails at
			// getJSONObject(0); both end in the catch below with a Fail toast.
			if (r.getString("Status").equalsIgnoreCase("True")) {
				AlertDialog.Builder alert = new AlertDialog.Builder(fragment.getContext());
				// Reuses the password-entry layout and relabels its title, notice, hint and button
				// for OTP entry.
				View dialogView = fragment.getLayoutInflater().inflate(R.layout.enter_password_layout, null);
				TextView notice = dialogView.findViewById(R.id.tvNotice);
				TextView title = dialogView.findViewById(R.id.tvTitle);
				EditText otpInput = dialogView.findViewById(R.id.etPassword);
				Button cancelButton = dialogView.findViewById(R.id.btnCancil);
				Button verifyButton = dialogView.findViewById(R.id.btnPTransfer);
				verifyButton.setText("Verification OTP");
				notice.setText("Please enter OTP recieved on email and Mobile");
				otpInput.setHint("Enter OTP");
				title.setText("Email OTP");
				otpInput.setInputType(InputType.TYPE_CLASS_NUMBER);
				otpInput.setTypeface(Typeface.DEFAULT_BOLD);
				alert.setView(dialogView);
				final AlertDialog alertDialog = alert.create();
				otpInput.setOnEditorActionListener(new OtpEditorActionListener(this, verifyButton));
				cancelButton.setOnClickListener(new DismissClickListener(this, alertDialog));
				verifyButton.setOnClickListener(new VerifyOtpClickListener(this, otpInput, alertDialog));
				// Outside taps cannot close the dialog, so it ends only through cancel, a verify
				// with a valid OTP, or the back key.
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
			} else {
				DialogHelper.showDialog(fragment.getActivity(), "Alert...", "" + r.getString("OutputData"));
			}
		} catch (JSONException e) {
			Log.d("veer err", "" + e.getMessage());
			progressDialog.dismiss();
			Toast.makeText(fragment.getActivity(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
