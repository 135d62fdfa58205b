/*
 * Tests domestic money transfer. The cases cover DmtActivity's IFSC lookup, account verification,
 * password dialog and payout, plus UPI mode, the sender lookup, receipts, moves between wallets
 * and the slab chart. Every test starts as a retailer with 5000.0 in the regular wallet and 3000.0
 * in the DMT wallet. A password is required and voice is off. fill types the transfer form, and
 * password types into whichever showing dialog holds the password field and confirms it. Transfers
 * made in one test are seen by later screens of that same test through the server, for example the
 * receipts list.
 */
package com.talvedor.Retailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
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
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

import app.dashboard.AppConfig;
import app.dashboard.DmtSlabFragment;
import app.zallara.DmtFragment;
import app.zallara.DmtState;
import app.zallara.ReceiptFragment;
import app.zallara.TransferFragment;

public class DmtTest extends AppTest {

    @Before
    public void signIn() {
        signIn("9800000002", "201", "Retailer");
        session().setBalance("5000.0");
        session().setDmtBalance("3000.0");
        // With DMT_PASSWORD_REQUIRE set to TRUE, both verify and transfer open the password dialog
        // that password() fills in.
        session().putValue("DMT_PASSWORD_REQUIRE", "TRUE");
        session().putValue("VOICE", "FALSE");
        host(new androidx.fragment.app.Fragment());
    }

    /**
     * Account and amount are typed twice because the form checks each against its re-entry field.
     */
    private static void fill(View root, String ifsc, String account, String amount) {
        type(root, R.id.etIFSC, ifsc);
        type(root, R.id.etAccount, account);
        type(root, R.id.etReAccount, account);
        type(root, R.id.etAmount, amount);
        type(root, R.id.etReAmount, amount);
    }

    /** The password dialog's own views. */
    private static void password(String text) {
        // dialogWith is used rather than the latest dialog, since another dialog may have been
        // shown after the password entry.
        android.app.Dialog entry = dialogWith(R.id.etPassword);
        ((EditText) entry.findViewById(R.id.etPassword)).setText(text);
        click(entry.getWindow().getDecorView(), R.id.btnPTransfer);
    }

    @Test
    public void transferFillsTheBankVerifiesAndPaysOut() {
        DmtActivity dmt = Robolectric.buildActivity(DmtActivity.class).setup().get();
        View root = dmt.getWindow().getDecorView();
        type(root, R.id.etIFSC, "SBIN0001234");
        TextView bank = dmt.findViewById(R.id.tvBankDetails);
        // The lookup runs as soon as the IFSC is typed, and the bank name and branch fill
        // tvBankDetails once the reply lands.
        waitUntil(() -> bank.getText().toString().startsWith("State Bank of India, Camp Pune"));

        type(root, R.id.etIFSC, "ABCD0000000");
        // An IFSC the server does not know gives the toast "Fail".
        waitUntil(() -> "Fail".equals(toast()));

        fill(root, "SBIN0001234", "12345678901", "1000");
        // 1000 against 1001 stops the transfer with an error on etAmount. The words field follows
        // the last amount typed, so it reads one thousand one.
        type(root, R.id.etReAmount, "1001");
        click(root, R.id.btnTransfer);
        assertEquals("Amount Mismatch", ((EditText) dmt.findViewById(R.id.etAmount)).getError().toString());
        assertEquals("One Thousand One Rupees", ((TextView) dmt.findViewById(R.id.tvAmountWords)).getText().toString());

        fill(root, "SBIN0001234", "12345678901", "1000");
        click(root, R.id.btnVerifyAccount);
        // A two-digit password is refused in place, so the dialog stays showing.
        password("12");
        assertTrue(dialog().isShowing());
        password("1234");
        waitForDialog("Account 12345678901 verified: Anil Sharma");

        session().setDmtBalance("1000");
        click(root, R.id.btnTransfer);
        // A DMT balance of 1000 is refused for a 1000 transfer. The success reply below adds a
        // 10.0 charge on top of the amount.
        assertTrue(toast().startsWith("DMT Balance is not enough"));

        session().setDmtBalance("3000.0");
        // A payout reply that is not the expected list, such as an error page, still gets an answer.
        session().setServerUrl(AppConfig.SERVER + "page/");
        click(root, R.id.btnTransfer);
        password("1234");
        waitUntil(() -> toast().startsWith("Fail "));
        // The base URL is restored before the next transfer, which succeeds.
        session().setServerUrl(AppConfig.baseUrl);
        click(root, R.id.btnTransfer);
        password("1234");
        waitForDialog("Transfer Success Rs 1000 to Anil Sharma A/c 12345678901, charge 10.0");
        // A successful transfer clears the amount field.
        assertEquals("", ((EditText) dmt.findViewById(R.id.etAmount)).getText().toString());

        session().putValue("VOICE", "TRUE");
        // The Hindi-India locale is registered as available so the voice can speak once the menu
        // refreshes the balance.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("HIN", "IN"));
        shadowOf(dmt).clickMenuItem(R.id.menuAddMoney);
        // The new DMT balance is 3000.0 minus the 1000 transfer and its 10.0 charge, which gives
        // 1990.0. It is stored in the session as well.
        waitForDialog("DMT Balance:1990.0");
        assertEquals("1990.0", session().getDmtBalance());
        TextToSpeech voice = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // If the speech engine's init callback has not fired yet, it is fired by hand so the
        // queued text gets spoken.
        if (shadowOf(voice).getLastSpokenText() == null) {
            shadowOf(voice).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        assertTrue(shadowOf(voice).getLastSpokenText().contains("1990.0"));
    }

    @Test
    public void upiModeHidesTheIfscAndTakesAUpiId() {
        DmtActivity dmt = Robolectric.buildActivity(DmtActivity.class).setup().get();
        View root = dmt.getWindow().getDecorView();
        ((Spinner) dmt.findViewById(R.id.spPayMode)).setSelection(1);
        // Position 1 of the pay mode spinner is UPI. Idling runs the selection listener that hides
        // the IFSC field.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, dmt.findViewById(R.id.etIFSC).getVisibility());

        fill(root, "", "anil", "500");
        click(root, R.id.btnVerifyAccount);
        // "anil" is refused as a UPI ID, and the "anil@upi" typed below is accepted.
        assertEquals("Invalid UPI ID", ((EditText) dmt.findViewById(R.id.etAccount)).getError().toString());

        fill(root, "", "anil@upi", "500");
        click(root, R.id.btnVerifyAccount);
        password("1234");
        waitForDialog("Account anil@upi verified: Anil Sharma");
    }

    @Test
    public void dmtHomeFindsTheSenderAndOpensTheTransfer() {
        View root = host(new DmtFragment()).getView();
        type(root, R.id.etSenderMobile, "9811100009");
        click(root, R.id.btnFindSender);
        waitForDialog("Sender 9811100009 is not registered for DMT");
        // An unregistered sender leaves the transfer button disabled.
        assertTrue(!root.findViewById(R.id.btnTransfer).isEnabled());

        type(root, R.id.etSenderMobile, "9811100001");
        click(root, R.id.btnFindSender);
        waitUntil(() -> root.findViewById(R.id.btnTransfer).isEnabled());
        // DmtState.senderName is static, and the sender lookup fills it.
        assertEquals("Anil Sharma", DmtState.senderName);
        click(root, R.id.btnTransfer);
        // The fragment's context is the DashboardActivity that host built, so the start is read
        // from that activity.
        assertNotNull(started((android.app.Activity) root.getContext(), DmtActivity.class));
    }

    @Test
    public void receiptsListTheTransfersAndShareOne() {
        DmtActivity dmt = Robolectric.buildActivity(DmtActivity.class).setup().get();
        fill(dmt.getWindow().getDecorView(), "HDFC0000123", "50100012345678", "2000");
        click(dmt.getWindow().getDecorView(), R.id.btnTransfer);
        password("1234");
        waitForDialog("Transfer Success Rs 2000 to Meena Iyer");

        // ReceiptFragment's root view is itself the ListView.
        ListView receipts = (ListView) host(new ReceiptFragment()).getView();
        waitUntil(() -> receipts.getAdapter() != null && receipts.getAdapter().getCount() == 1);
        receipts.performItemClick(null, 0, 0);
        assertTrue(dialogText(dialog()).contains("Beneficiary : Meena Iyer"));
        press(DialogInterface.BUTTON_NEGATIVE);
        Intent chooser = started((android.app.Activity) receipts.getContext());
        // The shared text shows a charge of 25.0 for the 2000 transfer, which falls in the 1001 to
        // 5000 slab that carries a charge of 25.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("Charge : 25.0"));
    }

    @Test
    public void walletTransferMovesBetweenTheMembersOwnWallets() {
        View root = host(new TransferFragment()).getView();
        type(root, R.id.etAmount, "6000");
        click(root, R.id.btnTransfer);
        // 6000 is more than the 5000.0 in the regular wallet, so the field shows an error and
        // nothing is sent.
        assertEquals("Only 5000.0 in the wallet", ((EditText) root.findViewById(R.id.etAmount)).getError().toString());

        type(root, R.id.etAmount, "1500");
        click(root, R.id.btnTransfer);
        waitForDialog("Moved Rs 1500 to Money Transfer");
        // Moving 1500 leaves 5000.0 − 1500 = 3500.0 in Regular and brings Money Transfer to 3000.0
        // + 1500 = 4500.0.
        assertEquals("Regular : 3500.0\nMoney Transfer : 4500.0", ((TextView) root.findViewById(R.id.tvBalances)).getText().toString());
    }

    @Test
    public void slabChartListsTheServersSlabsAndSharesOne() {
        // Left before its reply lands, the chart's reply still fills the list it had.
        DmtSlabFragment left = host(new DmtSlabFragment());
        ListView gone = left.getView().findViewById(R.id.gridMember);
        left.getParentFragmentManager().beginTransaction().remove(left).commitNow();
        // The removed fragment's list still receives its adapter once the reply arrives.
        waitUntil(() -> gone.getAdapter() != null);

        ListView slabs = host(new DmtSlabFragment()).getView().findViewById(R.id.gridMember);
        waitUntil(() -> slabs.getAdapter() != null && slabs.getAdapter().getCount() == 3);
        // Position 1 is the second of the three slabs.
        slabs.performItemClick(null, 1, 1);
        assertEquals("Amount From : 1001\nAmount To : 5000\nCharges : 25\n", dialogText(dialog()));
        press(DialogInterface.BUTTON_NEGATIVE);
        // The dialog's negative button shares the slab through the system chooser.
        assertEquals(Intent.ACTION_CHOOSER, started((android.app.Activity) slabs.getContext()).getAction());
    }
}
