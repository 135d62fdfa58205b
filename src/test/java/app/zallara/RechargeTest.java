/*
 * Exercises the retailer's prepaid, DTH, bill payment and DTH reversal screens. It covers operator
 * loading, local input checks, confirm dialogs, the transaction report beside each form, and taps
 * that arrive before data or during a reload. Each test signs in as a retailer with a balance of
 * 5000, and the recharge limits and debits below are traced from that. Tests call ready first,
 * then pick an operator by its label, then type and tap. A contacts ContentProvider registered
 * under the contacts authority answers the contact pick.
 */
package app.zallara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvedor.AppTest;
import com.talvedor.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class RechargeTest extends AppTest {

    @Before
    public void signIn() {
        signIn("9800000002", "201", "Retailer");
        session().setBalance("5000");
        // DmtAllow is set to FALSE before each test, so every screen starts from the same setting.
        session().putValue("DmtAllow", "FALSE");
    }

    /**
     * Operators arrive asynchronously, so a form is only used once its spinner has at least one
     * entry; hosting alone does not wait for that.
     */
    private static View ready(androidx.fragment.app.Fragment fragment) {
        View root = fragment.getView();
        waitUntil(() -> ((Spinner) root.findViewById(R.id.spRecharge)).getCount() > 0);
        return root;
    }

    /**
     * Selects by label rather than position. The loop does not stop at a match, so with duplicates
     * the last one wins, and an unknown label leaves the selection unchanged.
     */
    private static void pick(View root, String operator) {
        Spinner spinner = root.findViewById(R.id.spRecharge);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(operator)) {
                spinner.setSelection(i);
            }
        }
    }

    @Test
    public void mobileRechargeChecksTheOperatorAndBalanceThenReports() {
        View root = ready(host(new RechargeFragment()));
        // Three operators load for mobile recharge, against two for DTH below.
        assertEquals(3, ((Spinner) root.findViewById(R.id.spRecharge)).getCount());
        pick(root, "Airtel");
        // Plan needs only the picked operator; Offer also needs the mobile number, which is echoed
        // in its reply.
        click(root, R.id.btnPlan);
        waitForDialog("Rs 199: 1.5GB/day");

        type(root, R.id.etMobile, "9876500001");
        click(root, R.id.btnOffer);
        waitForDialog("Rs 155 cashback offer on 9 numbers (for 9876500001)");

        // 6000 is above the 5000 upper limit. Then a five-digit number fails the 10-digit check
        // even with a valid 199, and by then the amount is already shown in words.
        type(root, R.id.etAmount, "6000");
        click(root, R.id.btnRecharge);
        assertEquals("Error minimum Amount 10 and Maximum Amount 5000", toast());
        type(root, R.id.etMobile, "98765");
        type(root, R.id.etAmount, "199");
        click(root, R.id.btnRecharge);
        assertEquals("Check Customer No Min10 Digit and Maximum 10 Digit", toast());
        assertEquals("One Hundred Ninety Nine Rupees", ((TextView) root.findViewById(R.id.tvWord)).getText().toString());

        // With the balance cut to 100, an amount of 199 is refused with an error on the amount
        // field instead of a toast.
        session().setBalance("100");
        type(root, R.id.etMobile, "9876500001");
        click(root, R.id.btnRecharge);
        assertEquals("insufficient funds to Recharge 199", ((EditText) root.findViewById(R.id.etAmount)).getError().toString());

        // The balance goes back to 5000 and the field's error is cleared, so the same inputs now
        // reach the confirm dialog that lists the mobile number.
        session().setBalance("5000");
        ((EditText) root.findViewById(R.id.etAmount)).setError(null);
        click(root, R.id.btnRecharge);
        assertTrue(dialogText(dialog()).contains("Mobile : 9876500001"));
        press(DialogInterface.BUTTON_POSITIVE);
        // A successful recharge adds one report row and debits exactly the amount: 5000 − 199 =
        // 4801.0.
        waitForDialog("Recharge Success Airtel 9876500001 Rs 199");
        ListView report = root.findViewById(R.id.listTrans);
        waitUntil(() -> report.getAdapter() != null && report.getAdapter().getCount() == 1);
        assertEquals("4801.0", session().getBalance());

        // This operator is in the loaded list, yet its recharge is refused with a temporary
        // operator problem toast.
        pick(root, "BSNL");
        click(root, R.id.btnRecharge);
        assertTrue(toast().startsWith("Temporary Operator Problem In"));
    }

    @Test
    public void reportRowShowsItsDetailsAndShares() {
        View root = ready(host(new RechargeFragment()));
        pick(root, "Jio");
        type(root, R.id.etMobile, "9876500009");
        type(root, R.id.etAmount, "239");
        click(root, R.id.btnRecharge);
        press(DialogInterface.BUTTON_POSITIVE);
        ListView report = root.findViewById(R.id.listTrans);
        waitUntil(() -> report.getAdapter() != null && report.getAdapter().getCount() == 1);

        // Tapping a row opens its details dialog. The negative button shares that exact text
        // through a chooser, checked against the EXTRA_TEXT of the chooser's wrapped intent.
        report.performItemClick(report.getAdapter().getView(0, null, report), 0, 0);
        String details = dialogText(dialog());
        assertTrue(details.contains("Cust No :9876500009"));
        press(DialogInterface.BUTTON_NEGATIVE);
        Intent chooser = started((Activity) root.getContext());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(details, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tapsBeforeTheOperatorsOrDuringAReportReloadKeepTheScreen() {
        // Left while its report is on the way, the screen still tells of the empty report.
        RechargeFragment left = host(new RechargeFragment());
        // Idling once lets the report request start; commitNow then removes the fragment at once,
        // so the reply arrives after the screen is gone.
        shadowOf(Looper.getMainLooper()).idle();
        left.getParentFragmentManager().beginTransaction().remove(left).commitNow();
        waitUntil(() -> "No Transaction Today".equals(toast()));

        // Before the operator list has arrived: the number loses focus, Offer and Recharge are tapped.
        RechargeFragment mobile = host(new RechargeFragment());
        View root = mobile.getView();
        type(root, R.id.etMobile, "9876500001");
        type(root, R.id.etAmount, "199");
        // Focus loss, Offer and Recharge are fired through their listeners with no operator
        // loaded; the test only requires these calls to return without throwing.
        root.findViewById(R.id.etMobile).getOnFocusChangeListener().onFocusChange(root.findViewById(R.id.etMobile), false);
        root.findViewById(R.id.btnOffer).performClick();
        root.findViewById(R.id.btnRecharge).performClick();
        // The same early taps are repeated on the DTH form; the VC number and amount typed here
        // stay in its fields and are used by the later DTH recharge.
        ZallaRaFragment dth = host(new ZallaRaFragment());
        View dthRoot = dth.getView();
        type(dthRoot, R.id.etVcNumber, "1234567890");
        type(dthRoot, R.id.etAmount, "300");
        dthRoot.findViewById(R.id.etVcNumber).getOnFocusChangeListener().onFocusChange(dthRoot.findViewById(R.id.etVcNumber), false);
        dthRoot.findViewById(R.id.btnRecharge).performClick();

        // A row tapped while the report's poll is reloading it shows that row.
        ready(mobile);
        pick(root, "Jio");
        click(root, R.id.btnRecharge);
        press(DialogInterface.BUTTON_POSITIVE);
        ListView report = root.findViewById(R.id.listTrans);
        waitUntil(() -> report.getAdapter() != null && report.getAdapter().getCount() == 1);
        // The adapter shown before the reload is kept, and refreshTask starts a report reload. A
        // row built from that old adapter is then clicked and must still open that recharge's
        // details.
        android.widget.ListAdapter shown = report.getAdapter();
        mobile.refreshTask.run();
        report.performItemClick(shown.getView(0, null, report), 0, 0);
        assertTrue(dialogText(dialog()).contains("Cust No :9876500001"));
        // Waiting for a different adapter confirms the reload did replace the list after the
        // click.
        waitUntil(() -> report.getAdapter() != shown);

        ready(dth);
        pick(dthRoot, "Tata Play");
        type(dthRoot, R.id.etEndUserNumber, "9876500002");
        click(dthRoot, R.id.btnRecharge);
        press(DialogInterface.BUTTON_POSITIVE);
        ListView dthReport = dthRoot.findViewById(R.id.listTrans);
        // The DTH report holds two rows here, and its recharge reuses the VC number and amount
        // typed before the operators arrived.
        waitUntil(() -> dthReport.getAdapter() != null && dthReport.getAdapter().getCount() == 2);
        android.widget.ListAdapter dthShown = dthReport.getAdapter();
        // refreshRunnable plays the same part for the DTH screen that refreshTask plays for
        // mobile.
        dth.refreshRunnable.run();
        dthReport.performItemClick(dthShown.getView(0, null, dthReport), 0, 0);
        assertTrue(dialogText(dialog()).contains("Cust No :"));
        waitUntil(() -> dthReport.getAdapter() != dthShown);
    }

    @Test
    public void dthRechargeWithAlternateNumberAndHeavyRefresh() {
        View root = ready(host(new ZallaRaFragment()));
        assertEquals(2, ((Spinner) root.findViewById(R.id.spRecharge)).getCount());
        pick(root, "Tata Play");
        type(root, R.id.etVcNumber, "1234567890");
        // A five-digit alternate number is refused with an error on that field while the VC number
        // and amount are valid.
        type(root, R.id.etEndUserNumber, "12345");
        type(root, R.id.etAmount, "300");
        click(root, R.id.btnRecharge);
        assertNotNull(((EditText) root.findViewById(R.id.etEndUserNumber)).getError());

        type(root, R.id.etEndUserNumber, "9876500002");
        // 50 is refused for DTH with an error on the amount, while 300 is accepted below.
        type(root, R.id.etAmount, "50");
        click(root, R.id.btnRecharge);
        assertNotNull(((EditText) root.findViewById(R.id.etAmount)).getError());

        type(root, R.id.etAmount, "300");
        click(root, R.id.btnRecharge);
        // The confirm dialog includes the alternate number. After success the VC number field is
        // emptied, so it is typed again for the heavy refresh.
        assertTrue(dialogText(dialog()).contains("9876500002"));
        press(DialogInterface.BUTTON_POSITIVE);
        waitForDialog("Recharge Success Tata Play 1234567890 Rs 300");
        assertEquals("", ((EditText) root.findViewById(R.id.etVcNumber)).getText().toString());
        ListView report = root.findViewById(R.id.listTrans);
        waitUntil(() -> report.getAdapter() != null);

        type(root, R.id.etVcNumber, "1234567890");
        // Heavy refresh uses the typed VC number and the picked operator, and the reply quotes the
        // last recharge as 300.0.
        click(root, R.id.btnHeavyRefresh);
        waitForDialog("Heavy refresh sent to Tata Play for 1234567890, last recharge Rs 300.0");
        // By the heavy refresh's later reply, the report has the one recharge, once.
        assertEquals(1, report.getAdapter().getCount());
    }

    /** The phone book, with one number. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query gets the number and display-name columns, but a row is added only when the
         * first selection argument is "7", so any other lookup finds no contact.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
            if ("7".equals(args[0])) {
                cursor.addRow(new Object[]{"+91 98765 43210", "Kiran"});
            }
            return cursor;
        }
        /**
         * The write and type methods go unused by these tests and return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void pickedContactFillsTheAlternateNumber() {
        // Registering under the contacts authority routes the fragment's contact query to this
        // provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        View root = ready(host(new ZallaRaFragment()));
        click(root, R.id.ivContact);
        Activity activity = (Activity) root.getContext();
        Intent pick = started(activity);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The returned URI ends in "7", matching the provider's check. The stored number with its
        // +91 prefix and spaces must come back as ten bare digits, so the prefix and spaces are
        // dropped.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "7")));
        assertEquals("9876543210", ((EditText) root.findViewById(R.id.etEndUserNumber)).getText().toString());
    }

    @Test
    public void billPaymentAndDthReversalReachTheServer() {
        View bill = host(new BillPaymentFragment()).getView();
        // The biller list holds one entry, and paying with an empty customer number leaves an
        // error on that field.
        waitUntil(() -> ((Spinner) bill.findViewById(R.id.spBiller)).getCount() == 1);
        click(bill, R.id.btnPay);
        assertNotNull(((EditText) bill.findViewById(R.id.etCustomerNo)).getError());
        type(bill, R.id.etCustomerNo, "55500011");
        type(bill, R.id.etAmount, "1200");
        click(bill, R.id.btnPay);
        waitForDialog("Recharge Success City Electricity 55500011 Rs 1200");

        View reversal = host(new DthReversalFragment()).getView();
        // An empty transaction id is refused locally, and an id the server does not know comes
        // back as its not-found message.
        click(reversal, R.id.btnSubmit);
        assertNotNull(((EditText) reversal.findViewById(R.id.etTransactionId)).getError());
        type(reversal, R.id.etTransactionId, "424242");
        type(reversal, R.id.etRemark, "Wrong customer id");
        click(reversal, R.id.btnSubmit);
        waitForDialog("Transaction 424242 not found");
    }
}
