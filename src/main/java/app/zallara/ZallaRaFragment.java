/*
 * Runs a recharge form: onCreateView wires the fields and buttons, then posts two requests. The
 * balance request fills the operator spinner and stores wallet balances in the session, and the
 * mini-report request fills the transaction list. loadBalance rebuilds the operators list and the
 * spinner labels in one loop, so spinner position i indexes the same OperatorInfo in operators,
 * and every button handler relies on that. The buttons check the selected operator's ID-length and
 * amount limits before posting plan, offer, heavy-refresh or recharge requests through Volley; a
 * confirmed recharge reloads the report, which polls again while its newest row is still
 * processing. A contact picker, gated by a runtime permission request, can copy a phone number
 * into a field.
 */
package app.zallara;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.talvedor.DashboardActivity;
import com.talvedor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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

/**
 * Fragment whose Handler, result launchers and lists are shared by the anonymous listeners below;
 * onDestroyView removes the Handler's queued work so no reload runs after the view is gone.
 */
public class ZallaRaFragment extends Fragment {
	
	Button rechargeButton;
	EditText customerNoInput,amountInput,endUserInput;
	SessionStore session;
	
	/**
	 * Spinner labels, rebuilt in step with operators by loadBalance; both start empty, so the
	 * spinner has no selection until the first balance reply arrives.
	 */
	ArrayList<String>operatorNames=new ArrayList<String>();
    /**
     * Operators whose keyword_type is 2 in the balance reply, in reply order; a handler reads
     * operators.get(position) with the spinner's selected position.
     */
    ArrayList<OperatorInfo> operators = new ArrayList<OperatorInfo>();
    /**
     * Null until the first mini-report reply that has a Table; each later reply replaces it with a
     * new list, which is also the list the current adapter wraps.
     */
    ArrayList<TransactionItem> transactions;
    
    /**
     * Text of the last tapped report row; static, so the Share button's callback can read it after
     * the details dialog has closed.
     */
    public static String transactionDetails="";
    /**
     * Subscriber of the last tapped report row; static, so it outlives this fragment instance.
     */
    public static String selectedCustomerNo="";
    /**
     * Counts the delayed report reloads queued while the newest transaction is processing; static,
     * so the count carries across fragment instances until a recharge click sets it back to 0.
     */
    public static int pollCount=0;
    

    int retryCount=0;
    Spinner operatorSpinner;
    ListView transactionList;
    ImageView contactButton,offerButton,planButton,heavyRefreshButton;
    /**
     * True once the focus-loss offer lookup has run for the current number; typing or choosing an
     * active operator sets it back to false, so the lookup runs at most once per edit.
     */
    boolean numberChecked=false;
    LinearLayout rootView;
    
    /**
     * Registered as a field initializer because androidx requires result launchers to be
     * registered before the fragment reaches the CREATED state; calling it later throws.
     */
    private ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {

        @Override
        public void onActivityResult(Boolean isGranted) {

            // Permission granted: open the phone picker straight away, so the user doesn't have to
            // tap the contact button again.
            if (isGranted) {
                Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                contactIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                contactPickerLauncher.launch(contactIntent);

            } else {
               Toast.makeText(getActivity(), "Permission Require to read PhoneBook", Toast.LENGTH_SHORT).show();
            }
        }
    });
    /**
     * Receives the row picked from the phone-number picker and copies its number into the field
     * chosen by contactTarget.
     */
    ActivityResultLauncher<Intent> contactPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {

        @Override
        public void onActivityResult(ActivityResult result) {

            // A cancelled picker returns a result code other than RESULT_OK, and then nothing is
            // read or changed.
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                // The picked URI ends with the phone row's _ID, which the query below matches
                // against Phone._ID.
                Uri uri = data.getData();

                // Looks up the number and display name for that single phone row; the null
                // projection returns every column.
                Cursor cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone._ID + "=?", new String[]{uri.getLastPathSegment()}, null);
                // An empty cursor skips the copy, but the cursor is still closed below.
                if (cursor.getCount() >= 1 && cursor.moveToFirst()) {

                    try {
                        //get PhoneNumber
                        String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        //get Name
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        // Spaces are removed and only the last 10 characters are kept; for
                        // example, a 13-character entry with a 3-character prefix keeps its last
                        // 10. Dashes or other separators are not removed.
                        phoneNumber = phoneNumber.trim().replaceAll(" ", "");
                        if(phoneNumber.length()>10) {
                        	phoneNumber=phoneNumber.substring(phoneNumber.length() - 10);
                        }
                        Log.d("appdev", name+" "+phoneNumber);

                        // Target 1 writes to the customer number field and target 2 writes to the
                        // alternate number field; any other value leaves both fields unchanged.
                        if (contactTarget == 1) {
                        	customerNoInput.setText(phoneNumber + "");
                        }
                        if (contactTarget == 2) {
                        	endUserInput.setText(phoneNumber + "");
                        }
                    } catch (Exception e) {
                        // Some error occurred
                    }
                }
                // Closed outside the try, so a failure while reading columns, which the empty
                // catch swallows, doesn't leave the cursor open.
                cursor.close();

            }

        }
    });
    
    /**
     * Set by the contact button after pickContact returns; the picker result arrives later, once
     * the picker activity finishes, so the new value is in place before the callback reads it.
     */
    int contactTarget=0;
    String serviceKey=AppConfig.serviceKey;
    
    /**
     * Created in onCreateView with the no-argument constructor, so it runs its posts on the thread
     * that created the view, which is the main thread.
     */
    private Handler handler;
    /**
     * Holds the most recent post from onCreateView; the second assignment replaces the first, and
     * onDestroyView relies on removeCallbacksAndMessages(null) to clear both.
     */
    private Runnable pendingRunnable;
    
    /**
     * Kept as one shared instance so loadMiniReport can post it again with a delay and
     * onDestroyView can remove it by reference.
     */
    Runnable refreshRunnable= new Runnable() {
		
		@Override
		public void run() {
			loadMiniReport();
		}
	};
    
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The layout root is cast to LinearLayout, so the resource must have a LinearLayout as its
    	// root.
    	rootView=(LinearLayout)inflater.inflate(R.layout.rechargedthfragment, container, false);
        handler=new Handler();
        // Sets the title through a static toolbar on the host activity, which must exist before
        // this view is created.
        DashboardActivity.toolbar.setTitle("DTH Recharge");
        operatorSpinner=(Spinner)rootView.findViewById(R.id.spRecharge);
        
        // Session built from the Application, so its lifetime does not depend on this activity.
        session=new SessionStore(getActivity().getApplication());
        

        transactionList=(ListView)rootView.findViewById(R.id.listTrans);
        amountInput=(EditText)rootView.findViewById(R.id.etAmount);
        customerNoInput=(EditText)rootView.findViewById(R.id.etVcNumber);
        endUserInput=(EditText)rootView.findViewById(R.id.etEndUserNumber);
        rechargeButton=(Button)rootView.findViewById(R.id.btnRecharge);
        contactButton=(ImageView)rootView.findViewById(R.id.ivContact);
        offerButton=(ImageView)rootView.findViewById(R.id.btnOffer);
        planButton=(ImageView)rootView.findViewById(R.id.btnPlan);
        heavyRefreshButton=(ImageView)rootView.findViewById(R.id.btnHeavyRefresh);
        
        // The keyboard's Done action on the amount field submits the form through the same path as
        // the recharge button.
        amountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_DONE){
					rechargeButton.callOnClick();
				}
				
				// Returning false leaves the action unconsumed, so the TextView still performs its
				// default Done handling after the click.
				return false;
			}
		});

        // When the customer number field loses focus, offers are looked up once for the entered
        // number, using the same checks as the Offer button except that leading zeros are kept.
        customerNoInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs only on focus loss and only if this number hasn't been checked;
				// numberChecked is set first so that a repeated focus change does not send a
				// second request.
				if(!hasFocus && !numberChecked) {
					numberChecked=true;
					boolean isValid = true;
	                // getSelectedItemPosition returns -1 while the spinner is empty, so this guard
	                // stops operators.get from being called before loadBalance has filled the
	                // lists.
	                if (isCustomerNumberValid() && operatorSpinner.getSelectedItemPosition() >= 0) {
	                    String customerNo = customerNoInput.getText().toString().trim();
	                    
	                    int selectedOperator = operatorSpinner.getSelectedItemPosition();
	                    String operatorStr = operatorSpinner.getSelectedItem().toString();

	                    OperatorInfo op = operators.get(selectedOperator);
	                    String operatorKey = "";
	                    // The spinner label and the operator's description come from the same JSON
	                    // field in loadBalance, so they match unless the two lists have changed
	                    // separately.
	                    if (op.getDescription().equals(operatorStr)) {
	                        operatorKey = op.getKeyword().trim();
	                    } else {
	                        Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG).show();
	                    }
	                    
	                    // Lengths here include leading zeros; with idLen 8 and idLen2 12, the
	                    // entry 0012345678 has length 10 and passes, whereas the Offer button
	                    // strips the zeros and tests 12345678, length 8.
	                    if (op.getIdLen() > customerNo.length()||op.getIdLen2() < customerNo.length()) {
	                        customerNoInput.setError("Check Customer No Min" + op.getIdLen() + " Digit and Maximum " + op.getIdLen2() + " Digit");
	                        Toast.makeText(getActivity(), "Check Customer No Min" + op.getIdLen() + " Digit and Maximum " + op.getIdLen2() + " Digit", Toast.LENGTH_LONG).show();
	                        isValid = false;
	                    
	                    }

	                    if (isValid) {
	                        fetchOffer(operatorKey, customerNo);
	                    }
	           }
				}
						
			}
		});
        // Any edit to the customer number clears numberChecked, so the next focus loss looks up
        // offers again for the new number.
        customerNoInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				numberChecked=false;
				
			}
			
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

        // Plans depend only on the operator, so this button needs no customer number and sends
        // only the operator keyword.
        planButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int selectedOperator = operatorSpinner.getSelectedItemPosition();

                if (selectedOperator >= 0) {
                    String operatorStr = operatorSpinner.getSelectedItem().toString();
                	
                    String operatorKey="";
                    OperatorInfo op = operators.get(selectedOperator);
                    if (op.getDescription().equals(operatorStr)) {
                        operatorKey = op.getKeyword().trim();
                        // Only reached when the label matches the operator, so the plan request
                        // never goes out with an empty keyword.
                        loadPlans(operatorKey);
                    } else {
                        Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Offer lookup with leading zeros stripped: the regex ^0+ removes only the zeros at the
        // start, so 00123450 becomes 123450 (length 6) for both the length check and the request.
        offerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isValid = true;
                if (isCustomerNumberValid() && operatorSpinner.getSelectedItemPosition() >= 0) {
                    String customerNo = customerNoInput.getText().toString().trim();
                    int selectedOperator = operatorSpinner.getSelectedItemPosition();
                    String operatorStr = operatorSpinner.getSelectedItem().toString();
                    
                    String operatorKey = "";
                    OperatorInfo op = operators.get(selectedOperator);
                    if (op.getDescription().equals(operatorStr)) {
                        operatorKey = op.getKeyword().trim();
                    } else {
                        Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG).show();
                    }
                    if (op.getIdLen() > customerNo.replaceFirst("^0+", "").length()||op.getIdLen2() < customerNo.replaceFirst("^0+", "").length()) {
                        customerNoInput.setError("Check Customer No Min" + op.getIdLen() + " Digit and Maximum " + op.getIdLen2() + " Digit");
                        Toast.makeText(getActivity(), "Check Customer No Min" + op.getIdLen() + " Digit and Maximum " + op.getIdLen2() + " Digit", Toast.LENGTH_LONG).show();
                        isValid = false;
                    }

                    if (isValid) {
                        fetchOffer(operatorKey, customerNo.replaceFirst("^0+", ""));
                    }
                }
            }
        });

        // Same checks and zero-stripping as the Offer button, but the request goes to HeavyRefresh
        // and its result is shown in a message dialog.
        heavyRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isValid = true;
                if (isCustomerNumberValid() && operatorSpinner.getSelectedItemPosition() >= 0) {
                    String customerNo = customerNoInput.getText().toString().trim();
                    int selectedOperator = operatorSpinner.getSelectedItemPosition();
                    String operatorStr = operatorSpinner.getSelectedItem().toString();

                    String operatorKey = "";
                    OperatorInfo op = operators.get(selectedOperator);
                    if (op.getDescription().equals(operatorStr)) {
                        operatorKey = op.getKeyword().trim();
                    } else {
                        Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG).show();
                    }
                    if (op.getIdLen() > customerNo.replaceFirst("^0+", "").length()||op.getIdLen2() < customerNo.replaceFirst("^0+", "").length()) {
                        customerNoInput.setError("Check Customer No Min" + op.getIdLen() + " Digit and Maximum " + op.getIdLen2() + " Digit");
                        Toast.makeText(getActivity(), "Check Customer No Min" + op.getIdLen() + " Digit and Maximum " + op.getIdLen2() + " Digit", Toast.LENGTH_LONG).show();
                        isValid = false;
                    }

                    if (isValid) {
                        heavyRefresh(operatorKey, customerNo.replaceFirst("^0+", ""));
                    }
                }
            }
        });

        // Full recharge check. All checks run before the confirmation dialog, so each failing
        // field gets its own error; only the operator-status check returns early.
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	
                // isFormValid checks amount, customer number and alternate number; a selected
                // position of -1 means the operator list hasn't loaded yet.
                if (isFormValid() && operatorSpinner.getSelectedItemPosition() >= 0) {
                	// Starts a new polling budget for the report reloads that follow this
                	// recharge.
                	pollCount=0;
                    boolean isValid = true;
                    //Customer No and Amount is required
                    String customerNo = customerNoInput.getText().toString().trim();
                    String amount = amountInput.getText().toString().trim();
                    // parseInt throws NumberFormatException on text that is not a whole number,
                    // such as 10.5 or a number beyond the int range.
                    int amountEnter = Integer.parseInt(amount);
                    //verify 1.Provider is active  

                    int selectedOperator = operatorSpinner.getSelectedItemPosition();
                    String operatorStr = operatorSpinner.getSelectedItem().toString();
                    

                    OperatorInfo op = operators.get(selectedOperator);
                    int opStatus=op.getStatus();
                    String opStr=op.getDescription();
                    
                    // Only status 1 lets a recharge proceed; any other value shows the operator's
                    // description and stops before the amount and number checks.
                    if(opStatus!=1){
                    	Toast.makeText(getActivity(), "Temporary Operator Problem In \r\n"+opStr+" Please try after sometime", Toast.LENGTH_LONG).show();
                    	return;
                    }
                    
                    String operatorKey = "";
                    // A label mismatch blocks the recharge, unlike the Offer and Heavy Refresh
                    // buttons, where it only shows a toast.
                    if (op.getDescription().equals(operatorStr)) {
                        operatorKey = op.getKeyword().trim();
                    } else {
                    	isValid=false;
                        Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG).show();
                    }

                    //Verify amount range
                    if (op.getMinAmt() > amountEnter||op.getMaxAmt() < amountEnter) {
                        // Reached when the amount lies outside minAmt..maxAmt inclusive; for
                        // example, with 10 and 5000, amounts 5 and 6000 fail and 10 and 5000 pass.
                        amountInput.setError("Error minimum Amount " + op.getMinAmt() + " and Maximum Amount " + op.getMaxAmt());
                        Toast.makeText(getActivity(), "Error minimum Amount " + op.getMinAmt() + " and Maximum Amount " + op.getMaxAmt(), Toast.LENGTH_LONG).show();
                        
                        isValid = false;
                    }

                    //Verify customer number range
                    
                    if (op.getIdLen() > customerNo.replaceFirst("^0+", "").length()||op.getIdLen2() < customerNo.replaceFirst("^0+", "").length()) {
                        // Uses the length without leading zeros; with idLen 10 and idLen2 12,
                        // 0001234567 strips to 1234567 (length 7) and fails.
                        customerNoInput.setError("Check Customer No Min" + op.getIdLen() + " Digit and Maximum " + op.getIdLen2() + " Digit");
                        Toast.makeText(getActivity(), "Check Customer No Min" + op.getIdLen() + " Digit and Maximum " + op.getIdLen2() + " Digit", Toast.LENGTH_LONG).show();
                        isValid = false;
                    }
                    //Verify fund balance (DMT wallet for wallet id 1)
                    double currentBalance=Double.parseDouble(session.getBalance());

                    // currentBalance starts as the session's main balance; wallet id 1 replaces it
                    // with the DMT balance and also blocks the recharge when the session value
                    // DmtAllow is FALSE. parseDouble throws if a stored balance is not numeric.
                    if(op.getWalletId()==1){
                    	currentBalance=Double.parseDouble(session.getDmtBalance());
                    	if(session.getValue("DmtAllow").equals("FALSE")) {
                        	isValid=false;
                        	Toast.makeText(getActivity(), "This service is not Active on your Account", Toast.LENGTH_LONG).show();
                        }
                        
                        
                    }
                    
                    // Compares against the balance chosen above; for example, a stored 250.00 with
                    // amount 300 fails, and the field's error repeats the amount text.
                    if (currentBalance < amountEnter) {
                        amountInput.setError("insufficient funds to Recharge " + amountInput.getText());
                        isValid = false;
                    }

                    // The dialog shows the customer number with its leading zeros, and that
                    // unstripped number is what submitRecharge sends.
                    if (isValid) {
                    	
                        String msg = "Operator : " + operatorStr + "\nCustID : " + customerNo + "\r\nAmount : " + amount + "\r\n" +
                                "Alternate No. : " + endUserInput.getText();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.CustomAlertDialog);
                        builder.setTitle("Make Decision");
                        builder.setMessage(msg);

                        // operatorKey is assigned again after its declaration, so it is not
                        // effectively final and cannot be captured by the anonymous listener; this
                        // final copy can be.
                        String operatorCopy = operatorKey;
                        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Captures the number and amount as they were when the dialog
                                // opened; later edits to those fields don't change the request.
                                submitRecharge(operatorCopy, customerNo, amount);
                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            	// Declining still reloads the report, which also refreshes the
                            	// stored balances from its Table1.
                            	loadMiniReport();

                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.show();

                    }

                }

            }
        });
        
        // Tapping a report row shows its details; position indexes transactions, which is the same
        // list the current adapter was built with.
        transactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				TransactionItem item=transactions.get(position);
                // A row still marked Processing triggers a report reload; that reload does not
                // change pollCount.
                if(item.getStatus().equalsIgnoreCase("Processing")){
                	loadMiniReport();
                }
            	selectedCustomerNo=item.getSubscriber();
			    // Stored in the static field so the Share callback below sends the same text that
			    // the dialog shows.
			    transactionDetails="Status : "+item.getStatus()+
			    		"\r\nTID : "+item.getTid()+
			    		"\r\nDate : "+item.getDate()+
			    		"\r\nOperator :"+item.getOperator()+
			    		"\r\nCust No :"+item.getSubscriber()+
			    		"\r\nAmount :"+item.getAmount()+
			    		"\r\nChannel :"+item.getChannel()+
			    		"\r\n\r\nReply :"+item.getResponse()+
			    		"\r\n";
			    
			    
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.CustomAlertDialog);
			    builder.setTitle("Transaction Details");
			    builder.setMessage(""+transactionDetails);
			    builder.setNegativeButton("Share", new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int id) {
			    		DialogHelper.share(getContext(), "Share to...",transactionDetails);
		            }
		        });
			    builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {

			        }
			    });
			    
			    AlertDialog alert = builder.create();
			    alert.show();
			}
		});
        
        
     
        
        // Each post runs on the next main-loop turn after onCreateView returns; because balance is
        // posted before report, the balance request is queued first, but their replies may arrive
        // in either order.
        pendingRunnable = () -> refreshBalance();
        handler.post(pendingRunnable );
        pendingRunnable = () -> refreshReport();
        handler.post(pendingRunnable );

        // An operator chosen with a status other than 1 is reported right away, except at position
        // 0, which is the selection applied when a new adapter is set.
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Uses the position the spinner passes in; this works because operators and the
                // spinner labels were built in the same order.
                OperatorInfo op = operators.get(position);
                int opStatus=op.status;
                String opStr=op.description;

                if(opStatus!=1&&position!=0){
                	DialogHelper.showMessage(getContext(), opStr, "Temporary Operator Problem in "+opStr+" Please try after sometime");
                }else{
                	
                	// Choosing an active operator clears numberChecked, so the next focus loss on
                	// the customer number looks up offers for that operator.
                	if(opStatus==1){
	                	numberChecked=false;
                	}
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // pickContact either launches the picker or shows the permission dialog; in both
                // cases the result callback runs later, after contactTarget below has been set.
                pickContact();
                contactTarget = 2;


            }
        });
        return rootView;
    }
    
    /**
     * Removes queued reloads so a delayed refreshRunnable cannot call loadMiniReport against a
     * destroyed view.
     */
    @Override
    public void onDestroyView() {
      try {
		handler.removeCallbacks(pendingRunnable);
      	  handler.removeCallbacks(refreshRunnable);
      	  // A null token removes every callback and message on this handler, including the balance
      	  // post whose reference was overwritten in pendingRunnable.
      	  handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
      } catch (Exception e) {
      }
    }
    
    private void loadPlans(String opKey) {
    	// Progress dialog for the plan request; it is cancelable, and whichever callback runs
    	// first dismisses it.
    	final ProgressDialog progress = new ProgressDialog(getActivity(),R.style.CustomAlertDialog);
		progress.setTitle("Getting Plan.. ");
		progress.setMessage("Please Wait..");
		progress.setIcon(R.drawable.notification);
		progress.setCancelable(true);
		progress.show();
    	// method 1 = POST
    	StringRequest myreq = new StringRequest(Request.Method.POST, session.getBaseUrl()+"OperatorPlan", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Each element of the reply array opens its own dialog: Status True (in any case)
                // shows OutputData as plan details, and any other status shows it as unavailable.
                progress.dismiss();
                Log.d("appdev recharge",""+response);
                try {
                	
                	JSONArray array=new JSONArray(response.trim());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);                    
                       
                        
                        if(json.getString("Status").equalsIgnoreCase("True")){
                        	DialogHelper.showDetails(getActivity(), "Plan", ""+json.getString("OutputData"));
                        }else{
                        	DialogHelper.showMessage(getActivity(), "Unavailable", ""+json.getString("OutputData"));
                        }
                    }
                    

                } catch (JSONException e) {

                    Log.d("appdev err",""+e.getMessage());
                    // A reply that is not a JSON array, or an element without Status or
                    // OutputData, ends up here and is only logged; dismiss was already called
                    // above.
                    progress.dismiss();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	progress.dismiss();
            	// The Volley error is turned into display text by the shared helper before it is
            	// shown.
            	String errorMessage = ValidationUtils.getErrorMessage(error);
                Toast.makeText(getActivity(),errorMessage, Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams()  {
                Map<String, String> params = new HashMap<String, String>();
                // Sent as form fields in the POST body: the session token and member ID identify
                // the caller, and Keyword selects the operator.
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("Keyword",opKey);
                return params;
            }
        };
        // No retries: a request that times out after AppConfig.requestTimeout fails at once, so it
        // is never sent twice.
        myreq.setRetryPolicy(new DefaultRetryPolicy(AppConfig.requestTimeout, 0, 1.0f));
        // Each call builds a new Volley request queue with the activity context and adds this
        // single request to it.
        Volley.newRequestQueue(getActivity()).add(myreq);
    }

    //Heavy Refresh
    private void heavyRefresh(final String keyword, final String customerNo) {
    	// Posts the operator keyword and the zero-stripped customer number to HeavyRefresh, then
    	// shows each reply element's OutputData with a title that depends on its Status.
    	final ProgressDialog progress = new ProgressDialog(getActivity(),R.style.CustomAlertDialog);
		progress.setTitle("Refreshing Account.. ");
		progress.setMessage("Please Wait..");
		progress.setIcon(R.drawable.notification);
		progress.setCancelable(true);
		progress.show();
    	StringRequest myreq = new StringRequest(Request.Method.POST, session.getBaseUrl()+"HeavyRefresh", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so a malformed reply still clears the progress dialog.
                progress.dismiss();
                Log.d("appdev HeavyRefresh",""+response);
                try {
                	
                	JSONArray array=new JSONArray(response.trim());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);                    
                       
                        
                        if(json.getString("Status").equalsIgnoreCase("True")){
                            DialogHelper.showMessage(getActivity(), "Heavy Refresh Result", ""+json.getString("OutputData"));
                        }else{
                        	DialogHelper.showMessage(getActivity(), "Unavailable", ""+json.getString("OutputData"));
                        }
                    }
                    

                } catch (JSONException e) {

                    Log.d("appdev errHeavyRefresh",""+e.getMessage());
                    progress.dismiss();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	progress.dismiss();
            	String errorMessage = ValidationUtils.getErrorMessage(error);
                Toast.makeText(getActivity(),errorMessage, Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams()  {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("Keyword", keyword);
                params.put("CustomerMobile",customerNo);
                return params;
            }
        };
        myreq.setRetryPolicy(new DefaultRetryPolicy(AppConfig.requestTimeout, 0, 1.0f));
        Volley.newRequestQueue(getActivity()).add(myreq);
	}

    //Offers
    private void fetchOffer(final String code,final String number) {
    	// Offer lookup: posts the operator keyword and customer number to RechargeOffer and shows
    	// each successful element's OutputData under a title made from both.
    	final ProgressDialog progress = new ProgressDialog(getActivity(),R.style.CustomAlertDialog);
		progress.setTitle("Fetching Offer");
		progress.setMessage("Please Wait..");
		progress.setIcon(R.drawable.notification);
		progress.setCancelable(true);
		progress.show();
    	StringRequest myreq = new StringRequest(Request.Method.POST,  session.getBaseUrl()+"RechargeOffer", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progress.dismiss();
                Log.d("appdev RechargeOffer",""+response);
                try {
                	
                	JSONArray array=new JSONArray(response.trim());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);                    
                       
                        
                        if(json.getString("Status").equalsIgnoreCase("True")){
                        	
                        	String  data=json.getString("OutputData");                                                                             
                            // The dialog title joins keyword and number with ":-"; with keyword K
                            // and number 123456 it reads K:-123456.
                            DialogHelper.showDetails(getActivity(), code+":-"+number, data);
                        }else{
                        	DialogHelper.showMessage(getActivity(), "Unavailable", ""+json.getString("OutputData"));
                        }
                    }
                    

                } catch (JSONException e) {

                    Log.d("appdev errRechargeOffer",""+e.getMessage());
                    progress.dismiss();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	// Unlike the other requests, this shows the raw VolleyError text instead of the
            	// helper's message, and it keeps the toast on screen longer.
            	Toast.makeText(getActivity(),error.toString(), Toast.LENGTH_LONG).show();
            	progress.dismiss();

            }
        }) {
            @Override
            protected Map<String, String> getParams()  {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("Keyword", code);
                params.put("CustomerMobile",number);
                return params;
            }
        };
        myreq.setRetryPolicy(new DefaultRetryPolicy(AppConfig.requestTimeout, 0, 1.0f));
        Volley.newRequestQueue(getActivity()).add(myreq);

    }


    /**
     * Sends the confirmed recharge to the ZallaRa endpoint; the reply decides the dialog, and the
     * report is always reloaded afterwards to show the new row.
     */
    private void submitRecharge(final String code,final String number,final String amount) {
    	final ProgressDialog progress = new ProgressDialog(getActivity(),R.style.CustomAlertDialog);
		progress.setTitle("Processing.. ");
		progress.setMessage("Please Wait..");
		progress.setIcon(R.drawable.notification);
		progress.setCancelable(true);
		progress.show();
    	StringRequest myreq = new StringRequest(Request.Method.POST,  session.getBaseUrl()+"ZallaRa", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progress.dismiss();
                Log.d("appdev ZallaRa",""+ response);
                try {
                	
                	JSONArray array=new JSONArray(response.trim());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);                    
                       
                        
                        // On success the three inputs are cleared; the change to the customer
                        // number also resets numberChecked through the text watcher.
                        if(json.getString("Status").equalsIgnoreCase("True")){
                        	DialogHelper.showMessage(getActivity(), "Success", ""+json.getString("OutputData"));
                        	customerNoInput.setText("");
	                		amountInput.setText("");
	                		endUserInput.setText("");
                        }else{
                        	DialogHelper.showMessage(getActivity(), "Fail", ""+json.getString("OutputData"));
                        }
                    }
                    

                } catch (JSONException e) {

                    Log.d("appdev errZallaRa",""+e.getMessage());
                    progress.dismiss();
                }
                // Runs after parsing whether or not it failed, so the report and stored balances
                // refresh even on a malformed reply; an error response skips it.
                loadMiniReport();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	progress.dismiss();
            	String errorMessage = ValidationUtils.getErrorMessage(error);
                Toast.makeText(getActivity(),errorMessage, Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams()  {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("Keyword", code);
                params.put("CustomerMobile",number);
                params.put("Amount",amount);
                // Unlike number and amount, which were captured at confirmation, the alternate
                // number is read from the field when Volley asks for the params.
                params.put("EndUser",endUserInput.getText()+"");
                return params;
            }
        };
        myreq.setRetryPolicy(new DefaultRetryPolicy(AppConfig.requestTimeout, 0, 1.0f));
        Volley.newRequestQueue(getActivity()).add(myreq);
	}

    //Refresh Balance
    private void loadBalance() {
	  // Balance enquiry whose reply has two parts: Table lists the operators, and Table1 holds
	  // wallet balances. Network errors are ignored, so the spinner stays empty if this fails.
	  StringRequest myreq = new StringRequest(Request.Method.POST, session.getBaseUrl()+"BalanceEnquiry", new Response.Listener<String>() {

          @Override
          public void onResponse(String response) {
              Log.d("appdev",response);

              try {
              	
              	JSONObject obj=new JSONObject(response);
                    // A reply without Table leaves the previous operator list and spinner
                    // unchanged.
                    if(obj.has("Table")){
                    	//Operator list table
                        operators=new ArrayList<OperatorInfo>();
                        operatorNames=new ArrayList<String>();
                                              
                        JSONArray table=obj.getJSONArray("Table");                                              
                        for (int i = 0; i < table.length(); i++) {
                            JSONObject json = table.getJSONObject(i);
                            
                            // Only rows with keyword_type 2 become operators; other rows are
                            // skipped, so operator indexes are not reply row indexes.
                            if(json.getInt("keyword_type")==2) {
                            
	                            OperatorInfo op=new OperatorInfo();
	                            op.setKeyword(json.getString("keyword"));
	                            op.setDescription(json.getString("description"));
	                            
	                            // idLen and idLen2 give the minimum and maximum customer number
	                            // length that the button handlers check, both inclusive.
	                            op.setIdLen(json.getInt("id_len"));
	                            op.setIdLen2(json.getInt("id_len2"));
	
	                            // Inclusive amount limits, read as int; a non-integer value in the
	                            // reply throws JSONException and stops the loop.
	                            op.setMinAmt(json.getInt("min_amt"));
	                            op.setMaxAmt(json.getInt("max_amt"));
	                            op.setKeywordGroup(json.getInt("keyword_group"));
	                            op.setKeywordType(json.getInt("keyword_type"));
	                            op.setStatus(json.getInt("status"));
	                            op.setWalletId(json.getInt("wallet_id"));
	                              
	                            
	                            
	                            // Added to both lists in the same step, so operators.get(i) and
	                            // the spinner's label i describe the same row.
	                            operators.add(op);
	                            operatorNames.add(json.getString("description"));
                            }

                        }
                       

                        // Setting the adapter resets the selection to position 0, which fires
                        // onItemSelected with a position that is valid in the new lists.
                        operatorSpinner.setAdapter(new ArrayAdapter<String>(getActivity(),R.layout.tv, operatorNames));
                      }
                    
                    //Main wallet
                    if(obj.has("Table1")){
                    	
                    	// Each Table1 row overwrites both stored balances, so with several rows
                    	// the last one wins.
                    	JSONArray mainWallet=obj.getJSONArray("Table1");
                    	for (int i = 0; i < mainWallet.length(); i++) {
                            JSONObject json = mainWallet.getJSONObject(i);
                                
                               String balance=json.getString("balance")+"";
                               session.setBalance(balance);
                               
                               // The DMT balance is stored as its JSON string; the recharge check
                               // parses it with parseDouble.
                               String dmtBalance=json.getString("Dmt_Balance")+"";
                               session.setDmtBalance(dmtBalance);
                            
                        }
                    }

              } catch (JSONException e) {

                  // A JSON error partway through leaves whatever was parsed so far; if it happens
                  // inside the Table loop, the spinner keeps its old adapter.
                  Log.d("appdev err",""+e.getMessage());
              }


          }

      }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
              
          }
      }) {
          @Override
          protected Map<String, String> getParams()  {
              Map<String, String> params = new HashMap<>();
              // Unlike the other requests, this one also sends imei and type from the session.
              params.put("imei",session.getImei());
              params.put("uniqueToken", session.getUniqueToken());
              params.put("MemberID",session.getMemberId());
              params.put("type",session.getType());
              return params;
          }
      };
	  myreq.setRetryPolicy(new DefaultRetryPolicy(AppConfig.requestTimeout, 0, 1.0f));
      Volley.newRequestQueue(getActivity()).add(myreq);
	}

    //Transaction Report
    private void loadMiniReport() {
    	// Kept for the reply, which can land after this fragment has left its activity.
    	final Context activity = getActivity();
    	// Loads the transaction report and polls while the newest row is processing. The reply is
    	// parsed from the Context captured above, which can outlive the fragment's link to its
    	// activity.
    	StringRequest myreq = new StringRequest(Request.Method.POST,session.getBaseUrl()+"MiniReport", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
              Log.d("appdev MiniReport",response );

              // A reply containing this text means there are no rows; the list and the stored
              // balances are left as they were.
              if(response.contains("False or No Data")){
             	  Toast.makeText(activity, "No Transaction Today", Toast.LENGTH_LONG).show();
             	  return;
              }
              try {
              	
              	JSONObject obj=new JSONObject(response);
              	
                // Rows are read in reply order; row 0 is treated as the newest transaction by the
                // polling check below.
                if(obj.has("Table")){
                	
                	JSONArray table=obj.getJSONArray("Table");
                	// The list is replaced when the reply's rows arrive. The adapter built below
                	// wraps this same list, and row clicks index into it.
                	transactions=new ArrayList<TransactionItem>();
                	for (int i = 0; i < table.length(); i++) {
                        JSONObject json = table.getJSONObject(i);
                        TransactionItem item=new TransactionItem();
                        item.setDate(json.getString("Date"));
                        item.setOperator(json.getString("Operator"));
                        item.setSubscriber(json.getString("Subscriber"));
                        item.setOpTid(json.getString("op_tid"));
                        item.setStatus(json.getString("Status"));
                        item.setResponse(json.getString("resp_msg"));
                        item.setChannel(json.getString("Channel"));
                        
                        
                        
                        // SN and TID must be integers; a non-numeric value throws JSONException,
                        // and that skips the rest of the rows and Table1.
                        int sn = json.getInt("SN");
                        item.setSn(sn);
                        
                        int tid = json.getInt("TID");
                        item.setTid(tid);
                        
                        
                        item.setAmount(json.getString("recharge_amount"));
                        transactions.add(item);
                    }
                    // The adapter is built over the new list, so rows shown on screen and
                    // transactions.get(position) in the click handler always refer to the same
                    // items.
                    TransactionAdapter adpt=new TransactionAdapter(activity,transactions);
                    transactionList.setAdapter(adpt);
                    
                    
                    // Poll again while the latest transaction is still processing
                    if(table.getJSONObject(0).getString("Status").contains("Process")&&pollCount<5){
                    	Log.d("appdev MiniReport status ",table.getJSONObject(0).getString("Status") );
                    	// Polls only while row 0's Status contains Process and fewer than 5
                    	// reloads are queued: pollCount goes 0→1…4→5, giving at most five reloads
                    	// 10000 ms apart (about 50 seconds) per recharge. An empty Table makes
                    	// getJSONObject(0) throw, which is caught below and skips Table1.
                    	pollCount++;
                    	// postDelayed queues the shared refreshRunnable, which onDestroyView
                    	// removes if the view is torn down first.
                    	handler.postDelayed(refreshRunnable, 10000);
                    	}
                }
                // The report reply may also carry balances; they update the session just as
                // loadBalance does.
                if(obj.has("Table1")){
                	
                	JSONArray mainWallet=obj.getJSONArray("Table1");
                	for (int i = 0; i < mainWallet.length(); i++) {
                        JSONObject json = mainWallet.getJSONObject(i);
                            
                           String balance=json.getString("balance")+"";
                           session.setBalance(balance);
                           String dmtBalance=json.getString("Dmt_Balance")+"";
                           session.setDmtBalance(dmtBalance);
                        
                    }
                }


              } catch (JSONException e) {

                  Log.d("appdev errMiniReport",""+e.getMessage());
              }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	String errorMessage = ValidationUtils.getErrorMessage(error);
                Toast.makeText(activity,errorMessage, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams()  {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                // Always requests wallet 0.
                params.put("WalletID","0");
                return params;
            }
        };
        myreq.setRetryPolicy(new DefaultRetryPolicy(AppConfig.requestTimeout, 0, 1.0f));
        Volley.newRequestQueue(getActivity()).add(myreq);
    }

    /**
     * Kept separate so it can be posted to the handler as a method reference in onCreateView.
     */
    private void refreshBalance() {
       loadBalance();
    }

    /**
     * Posted once from onCreateView; later reloads go through refreshRunnable or call
     * loadMiniReport directly.
     */
    private void refreshReport() {
       loadMiniReport();
    }


    /**
     * Each validator is called before && isValid, so all three run even after an earlier one
     * fails, and every invalid field is checked in the same pass.
     */
    private boolean isFormValid() {
        boolean isValid = ValidationUtils.validate(amountInput);
        isValid = ValidationUtils.validate(customerNoInput) && isValid;
        isValid = ValidationUtils.validateAlternateNumber(endUserInput) && isValid;

        return isValid;
    }

    /**
     * Used by the Offer, Heavy Refresh and focus-loss paths, which need only the customer number
     * and not the amount.
     */
    private boolean isCustomerNumberValid() {
        boolean isValid = ValidationUtils.validate(customerNoInput);
        return isValid;
    }

    // One row of the mini transaction report
    class TransactionItem {


		/**
		 * Filled from the report's SN column and never shown by the adapter.
		 */
		int sn;
		String operator;
		String date;
		String subscriber;
		String status;
		String response;
		String amount;
		String channel;
		String opTid;
		/**
		 * Shown in the row and in the details dialog; parsed as int, so a TID beyond the int range
		 * fails the reply parse.
		 */
		int tid;


		public String getAmount() {
			return amount;
		}

		public String getChannel() {
			return channel;
		}


		public String getDate() {
			return date;
		}

		public String getOperator() {
			return operator;
		}

		public String getResponse() {
			return response;
		}

		public String getStatus() {
			return status;
		}

		public String getSubscriber() {
			return subscriber;
		}

		public int getTid() {
			return tid;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}

		public void setChannel(String channel) {
			this.channel = channel;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public void setOpTid(String opTid) {
			this.opTid = opTid;
		}

		public void setOperator(String operator) {
			this.operator = operator;
		}

		public void setResponse(String response) {
			this.response = response;
		}

		public void setSn(int sn) {
			this.sn = sn;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public void setSubscriber(String subscriber) {
			this.subscriber = subscriber;
		}

		public void setTid(int tid) {
			this.tid = tid;
		}

    }
    
    /**
     * One operator row from the balance reply; the button handlers read its limits, status and
     * wallet id.
     */
    class OperatorInfo {
    	int keywordType;
    	int keywordGroup;
    	/**
    	 * Only 1 lets a recharge proceed; the spinner warns about other values except at position
    	 * 0.
    	 */
    	int status;
    	String keyword;
    	String description;
    	/**
    	 * Minimum customer number length, inclusive.
    	 */
    	int idLen;
    	/**
    	 * Maximum customer number length, inclusive.
    	 */
    	int idLen2;
    	int minAmt;
    	int maxAmt;
        /**
         * A value of 1 makes the recharge check use the DMT balance and the DmtAllow flag instead
         * of the main balance.
         */
        int walletId;
    	
    	public String getDescription() {
			return description;
		}
    	public String getKeyword() {
			return keyword;
		}
    	public int getIdLen() {
			return idLen;
		}
    	public int getIdLen2() {
			return idLen2;
		}
    	public int getMaxAmt() {
			return maxAmt;
		}
    	public int getMinAmt() {
			return minAmt;
		}
    	public int getStatus() {
			return status;
		}
        public int getWalletId() {
            return walletId;
        }

    	public void setDescription(String description) {
    		this.description = description;
    	}
    	public void setKeywordGroup(int keywordGroup) {
			this.keywordGroup = keywordGroup;
		}
    	public void setKeyword(String keyword) {
			this.keyword = keyword;
		}
    	public void setIdLen(int idLen) {
			this.idLen = idLen;
		}
    	public void setIdLen2(int idLen2) {
			this.idLen2 = idLen2;
		}

    	public void setMaxAmt(int maxAmt) {
			this.maxAmt = maxAmt;
		}
    	public void setMinAmt(int minAmt) {
			this.minAmt = minAmt;
		}
    	public void setStatus(int status) {
			this.status = status;
		}


    	public void setKeywordType(int keywordType) {
			this.keywordType = keywordType;
		}
        public void setWalletId(int walletId) {
            this.walletId = walletId;
        }
    }
    
    /**
     * Caches a row's TextViews in the row's tag, so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
	    TextView nameView;
	    TextView operatorView;
	    TextView costView;
	    TextView dateView;
	    TextView statusView;
	    TextView tidView;
	    TextView respView;

	}
    
    /**
     * Shows transaction rows; it keeps a reference to the list it was given rather than a copy, so
     * the list must not be changed without refreshing the adapter.
     */
    public class TransactionAdapter extends BaseAdapter{
		Context context;
		ArrayList<TransactionItem> items;
		private LayoutInflater inflater;
		
		public TransactionAdapter(Context applicationContext,ArrayList<TransactionItem> list) {
			context=applicationContext;
			items=list;
			// Gets the inflater from the context passed in, which loadMiniReport supplies as the
			// captured activity.
			inflater = (LayoutInflater) context
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

	    @Override
	    public int getCount() {
	        // The row count follows the wrapped list's size.
	        return items.size();
	    }

	    @Override
	    public Object getItem(int position) {

	        // getItem returns the position, not the item; the click handler reads the row from
	        // transactions instead.
	        return position;
	    }

	    @Override
	    public long getItemId(int position) {

	        return position;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {

	        
	        ViewHolder holder = null;
			TransactionItem transactionItem = items.get(position);
			// Create a new row view or reuse the recycled one.
			if (convertView == null) {
				holder = new ViewHolder();
				// Inflating with a null parent means the row's root layout parameters from the XML
				// are not applied.
				convertView = inflater.inflate(R.layout.minitransaction, null);
				holder.nameView = (TextView)convertView.findViewById(R.id.tvName);
				holder.operatorView=(TextView)convertView.findViewById(R.id.tvOperator);
				holder.costView=(TextView)convertView.findViewById(R.id.tvCost);
				holder.dateView=(TextView)convertView.findViewById(R.id.tvDate);
				holder.statusView=(TextView)convertView.findViewById(R.id.tvStatus);
				holder.tidView=(TextView)convertView.findViewById(R.id.tvTid);
				holder.respView=(TextView)convertView.findViewById(R.id.tvResp);
				
				convertView.setTag(holder);
			} else {
				
				// A recycled view already carries its holder in the tag set when it was first
				// inflated.
				holder = (ViewHolder) convertView.getTag();
			}

			// Set the data to be displayed in the ListView elements.
			holder.nameView.setText(transactionItem.getSubscriber());
			holder.operatorView.setText(transactionItem.getOperator());
			holder.costView.setText(transactionItem.getAmount());
			holder.dateView.setText(transactionItem.getDate());
			holder.statusView.setText(transactionItem.getStatus());
			// Concatenating with an empty string turns the values into text; a null response would
			// show as the word null.
			holder.tidView.setText(transactionItem.getTid()+"");
			holder.respView.setText(transactionItem.getResponse()+"");
			
			// Only Success, in any case, is drawn in the primary-dark color; any other status,
			// including Processing, is red. getResources comes from the enclosing fragment, so it
			// needs the fragment to be attached.
			if(transactionItem.getStatus().equalsIgnoreCase("Success")){
				holder.statusView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
			}else{
				holder.statusView.setTextColor(Color.RED);	 
			}

			// Return the completed view to render on-screen.
			return convertView;

	        
	    }

	    
	}
    
  //////////////////////Contact Picker/////////////////////////////////////////////////////////////////////////

	  

    public void pickContact() {

        // Assigned in each branch that continues; the permission branch returns before using it.
        Intent contactIntent;

        // Runtime permissions apply from API 23; on older releases READ_CONTACTS is granted at
        // install time, so the picker opens directly.
        if (Build.VERSION.SDK_INT >= 23) {
            // Marshmallow+
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

                // Explains the need before the system prompt; if the user declines, nothing
                // further happens.
                androidx.appcompat.app.AlertDialog.Builder alertBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(),R.style.CustomAlertDialog);
                alertBuilder.setTitle("Permission Require..");
                alertBuilder.setMessage("PhoneBook Permission Require to Access this feature");
                alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS);
                        // The result goes to permissionLauncher, which opens the picker if
                        // permission is granted.
                        permissionLauncher.launch(Manifest.permission.READ_CONTACTS);

                    }
                });

                alertBuilder.setNegativeButton("Cancil", null);
                alertBuilder.create().show();

                // Returns so that the picker opens only from permissionLauncher's callback once
                // permission is granted.
                return;

            } else {
                // Marshmallow+
                contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            }
        } else {

            // pre-Marshmallow
            contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);

        }

        // Same flags and launcher as the permission callback, so both paths deliver the picked row
        // to contactPickerLauncher.
        contactIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        contactPickerLauncher.launch(contactIntent);

    }
}
