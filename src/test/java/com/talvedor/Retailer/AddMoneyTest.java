/*
 * Tests the retailer's add-money screens against orders recorded by the StandInServer: the
 * payment-gateway checkout, UPI apps, the UPI gateway page, Razorpay checkout and the
 * AddMoneyActivity hub. Every test runs as a signed-in retailer with DmtAllow set to FALSE. The
 * pay helper picks a preset amount, tries the Money Transfer wallet, expects it to be refused,
 * then pays from the Regular wallet. reportAndDispute opens a fresh copy of a screen to check the
 * order count and the WhatsApp dispute flow. PaytmPGService's paid answer is static, so it is
 * reset after every test.
 */
package com.talvedor.Retailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.paytm.pgsdk.PaytmPGService;
import com.razorpay.PaymentData;
import com.talvedor.AppTest;
import com.talvedor.R;
import com.talvedor.webViewActivityMrobo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import app.dashboard.AppConfig;
import app.zallara.ZallaRaFragment;

public class AddMoneyTest extends AppTest {

    @Before
    public void signIn() {
        signIn("9800000002", "201", "Retailer");
        session().setEmailId("ravi@example.com");
        session().setDistName("Dinesh Rao");
        session().setDistNumber("9800000001");
        // DmtAllow FALSE is what makes the Money Transfer wallet refused in pay, which asserts one
        // of the two refusal texts.
        session().putValue("DmtAllow", "FALSE");
        host(new androidx.fragment.app.Fragment());
    }

    @After
    public void unpaid() {
        // answerPaid stays set across tests, so a test that sets it to paid would otherwise leave
        // later checkouts answering paid.
        PaytmPGService.answerPaid(false);
    }

    private static <T extends Activity> T open(Class<T> type) {
        // No intent is passed, so each screen starts with its defaults and no extras.
        return Robolectric.buildActivity(type).setup().get();
    }

    private static String bankDetails(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tvBankDetails)).getText().toString();
    }

    /** Quick amount, the refused Money Transfer wallet, then Regular and Pay. */
    private static void pay(Activity screen, int preset, String amount) {
        // The preset button fills etAmt with its amount, for example btn2000 gives "2000", which
        // the next line checks.
        click(screen.getWindow().getDecorView(), preset);
        assertEquals(amount, ((EditText) screen.findViewById(R.id.etAmt)).getText().toString());
        screen.findViewById(R.id.radioMoney).performClick();
        click(screen.getWindow().getDecorView(), R.id.btnSubmit);
        // The refusal text differs between screens, so either prefix is accepted.
        assertTrue(dialogText(dialog()).startsWith("DMT service is not activated") || dialogText(dialog()).startsWith("This service"));
        screen.findViewById(R.id.radioRegular).performClick();
        // Submitting after choosing Regular sends the order, and its reply arrives later, so
        // callers must wait for its effect.
        click(screen.getWindow().getDecorView(), R.id.btnSubmit);
    }

    @Test
    public void paytmCheckoutAnswersUnpaidUnlessTheTestPays() {
        PayUsingPgActivity pg = open(PayUsingPgActivity.class);
        type(pg.getWindow().getDecorView(), R.id.etAmt, "100");
        click(pg.getWindow().getDecorView(), R.id.btnSubmit);
        // 100 is refused on the field itself, with an error set on etAmt and no order sent.
        assertEquals("Amount more then 500", ((EditText) pg.findViewById(R.id.etAmt)).getError().toString());

        pay(pg, R.id.btn2000, "2000");
        // While the checkout answers unpaid, the screen shows a pending toast and the server keeps
        // the order as Pending.
        waitUntil(() -> toast() != null && toast().startsWith("Payment Pending for order"));
        assertEquals("Pending", server.lastOrder().optString("Status"));

        PaytmPGService.answerPaid(true);
        // A second submit now gets a paid answer. The screen reports the 2000 credit and hides the
        // submit button so the order cannot be paid twice.
        click(pg.getWindow().getDecorView(), R.id.btnSubmit);
        waitUntil(() -> bankDetails(pg).startsWith("Transaction Successfull"));
        assertTrue(bankDetails(pg).contains("Credit Amount : 2000"));
        assertEquals(View.INVISIBLE, pg.findViewById(R.id.btnSubmit).getVisibility());
    }

    @Test
    public void upiAppResultIsReportedAndQrShowsThePaymentLink() {
        PayUPIActivity upi = open(PayUPIActivity.class);
        type(upi.getWindow().getDecorView(), R.id.etAmt, "400");
        click(upi.getWindow().getDecorView(), R.id.btnSubmit);
        // With 400 typed and no UPI app picked yet, submitting starts no activity.
        assertNull(started(upi));

        GridView apps = upi.findViewById(R.id.gridViewUpiApp);
        // Grid position 1 is "Other App", which asks the system chooser rather than one named app.
        assertEquals("Other App", ((TextView) apps.getAdapter().getView(1, null, apps).findViewById(R.id.textViewGridItom)).getText().toString());
        apps.performItemClick(null, 1, 1);
        type(upi.getWindow().getDecorView(), R.id.etAmt, "1000");
        click(upi.getWindow().getDecorView(), R.id.btnSubmit);
        // The chooser is only started after the order's reply, so the test polls for it instead of
        // reading it at once.
        waitUntil(() -> shadowOf(upi).peekNextStartedActivity() != null);
        Intent chooser = started(upi);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent pay = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The UPI intent's pay link carries the payee, the payee name and the 1000 amount typed
        // above.
        assertTrue(pay.getDataString().startsWith("upi://pay?pa=talvedor@upi&pn=Talvedor+Services&am=1000"));

        // The response extra uses a UPI app's key=value format. Status=SUCCESS is what moves the
        // server's order to Completed.
        shadowOf(upi).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("response", "txnId=U1&Status=SUCCESS"));
        waitUntil(() -> bankDetails(upi).startsWith("Transaction Successfull"));
        assertEquals("Completed", server.lastOrder().optString("Status"));

        // Position 0 shows the QR dialog. Its image becomes a BitmapDrawable only after the
        // payment link has been drawn into it, hence the wait.
        apps.performItemClick(null, 0, 0);
        waitUntil(() -> dialog() != null && dialog().findViewById(R.id.goProDialogImage) != null
                && ((ImageView) dialog().findViewById(R.id.goProDialogImage)).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void upiAppCancelIsReportedAsFailed() {
        PayUPIActivity upi = open(PayUPIActivity.class);
        ((GridView) upi.findViewById(R.id.gridViewUpiApp)).performItemClick(null, 1, 1);
        waitUntil(() -> shadowOf(upi).peekNextStartedActivity() != null);
        // A cancelled result carries no data intent, and the screen still reports the transaction
        // as failed.
        shadowOf(upi).receiveResult(started(upi), Activity.RESULT_CANCELED, null);
        waitUntil(() -> bankDetails(upi).startsWith("Transaction Failed"));
    }

    @Test
    public void upiGatewayOrderOpensItsPaymentPage() throws Exception {
        PayUPIActivityPaytm gateway = open(PayUPIActivityPaytm.class);
        pay(gateway, R.id.btn3000, "3000");
        waitUntil(() -> shadowOf(gateway).peekNextStartedActivity() != null);
        // started(gateway, webViewActivityMrobo.class) skips any other starts queued before the
        // payment page.
        Intent page = started(gateway, webViewActivityMrobo.class);
        String url = page.getStringExtra("PaymentURL");
        // The page URL is built from AppConfig.PAYMENT_URL and an order id beginning with ORD.
        assertTrue(url.startsWith(AppConfig.PAYMENT_URL + "pay?order=ORD"));

        webViewActivityMrobo web = launch(webViewActivityMrobo.class, page);
        WebView view = web.findViewById(R.id.payment_webview);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        // The page's JavaScript bridge is registered under the name "Interface". Its class is not
        // known here, so paymentResponse is found and called by reflection.
        Object bridge = shadowOf(view).getJavascriptInterface("Interface");
        bridge.getClass().getMethod("paymentResponse", String.class, String.class).invoke(bridge, "", "Pending");
        // A Pending answer from the page closes the web screen.
        assertTrue(web.isFinishing());
    }

    @Test
    public void razorpayCheckoutResultGoesToTheServer() throws Exception {
        PayUsingRazorPay razorpay = open(PayUsingRazorPay.class);
        pay(razorpay, R.id.btn5000, "5000");
        waitUntil(() -> shadowOf(razorpay).peekNextStartedActivity() != null);
        assertNotNull(started(razorpay, com.razorpay.CheckoutActivity.class));

        // The first success callback arrives while the server still has the order unpaid, so the
        // screen only shows the pending toast.
        razorpay.onPaymentSuccess("pay_1", new PaymentData());
        waitUntil(() -> toast() != null && toast().startsWith("Payment Pending for order"));
        reportAndDispute(PayUsingRazorPay.class, 1);

        // Once the server marks that order paid, the same callback produces the success text.
        server.orderPaid(server.lastOrder().getString("OrderID"));
        razorpay.onPaymentSuccess("pay_1", new PaymentData());
        waitUntil(() -> bankDetails(razorpay).startsWith("Transaction Successfull"));
    }

    /** Whether the screen has taken the company's WhatsApp number from AboutUs in place of its default. */
    private static boolean tookContact(Activity screen) {
        // PayUPIActivityPaytm keeps the number in a differently named field. Both fields start at
        // "9000000000" until the company details arrive.
        String field = screen instanceof PayUPIActivityPaytm ? "supportWhatsAppNumber" : "whatsAppNumber";
        return !"9000000000".equals(ReflectionHelpers.getField(screen, field));
    }

    /** The screen comes back to the front: its report reloads, and its rows stay tappable meanwhile. */
    private static void resumed(Activity screen) {
        // A pause followed by a resume triggers the screen's reload of its report, while views
        // already built stay usable.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
    }

    /** A new copy of the screen lists the orders, and its first row raises a WhatsApp dispute. */
    private static void reportAndDispute(Class<? extends Activity> type, int orders) {
        Activity again = open(type);
        ListView report = again.findViewById(R.id.listViewTransaction);
        // The count is passed in because the server keeps every order made in the test, so it
        // grows by one per payment.
        waitUntil(() -> report.getAdapter() != null && report.getAdapter().getCount() == orders);
        // The dispute would go to the default number if the company contact had not arrived yet,
        // so this wait comes first.
        waitUntil(() -> tookContact(again));
        android.widget.ListAdapter shown = report.getAdapter();
        // The row is built from the adapter before the resume replaces it, so the tap below uses
        // the old list's row.
        View row = shown.getView(0, null, report);
        resumed(again);
        report.performItemClick(row, 0, 0);
        // The positive button of the row's dialog starts the WhatsApp share, which the next lines
        // read as an ACTION_SEND intent with a jid.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent dispute = started(again);
        assertEquals(type.getSimpleName(), Intent.ACTION_SEND, dispute.getAction());
        assertEquals("919000000001@s.whatsapp.net", dispute.getStringExtra("jid"));
        // Waiting for the reloaded adapter keeps the reload's reply from landing after the test
        // has ended.
        waitUntil(() -> report.getAdapter() != shown);
    }

    @Test
    public void eachPaymentScreenListsItsOrderAndRaisesADispute() {
        Class<?>[] screens = {PayUPIActivity.class, PayUPIActivityPaytm.class, PayUsingPgActivity.class};
        for (int i = 0; i < screens.length; i++) {
            Activity screen = open(screens[i].asSubclass(Activity.class));
            pay(screen, R.id.btn6000, "6000");
            // The order's reply: the UPI apps, the gateway's page or the checkout's answer. The
            // screen's own start is taken, so the next screen waits for one of its own.
            waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null
                    || (toast() != null && toast().startsWith("Payment Pending")));
            started(screen);
            // Each pass adds one order, so the first screen sees 1 order, the second 2 and the
            // third 3.
            reportAndDispute(screens[i].asSubclass(Activity.class), i + 1);
        }
    }

    @Test
    public void addMoneyOpensEachWayToPayAndListsTheOrders() {
        PayUsingPgActivity pg = open(PayUsingPgActivity.class);
        pay(pg, R.id.btn4000, "4000");
        waitUntil(() -> toast() != null && toast().startsWith("Payment Pending"));

        AddMoneyActivity addMoney = open(AddMoneyActivity.class);
        View root = addMoney.getWindow().getDecorView();
        // Each way to pay has a button and an image, and each of the pair must start the same
        // screen.
        int[][] openers = {{R.id.btnUPI, R.id.imgUPI}, {R.id.btnGateway, R.id.imgGateway}, {R.id.btnQR, R.id.imgQR}};
        Class<?>[] screens = {PayUPIActivity.class, PayUsingPgActivity.class, PayUsingRazorPay.class};
        for (int i = 0; i < 3; i++) {
            for (int opener : openers[i]) {
                click(root, opener);
                assertNotNull(started(addMoney, screens[i]));
            }
        }
        ListView report = addMoney.findViewById(R.id.listViewTransaction);
        // The single order is the 4000 payment made through the checkout above.
        waitUntil(() -> report.getAdapter() != null && report.getAdapter().getCount() == 1);
        waitUntil(() -> tookContact(addMoney));
        android.widget.ListAdapter shown = report.getAdapter();
        View row = shown.getView(0, null, report);
        assertEquals("4000", ((TextView) row.findViewById(R.id.tvCost)).getText().toString());

        resumed(addMoney);
        report.performItemClick(row, 0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent dispute = started(addMoney);
        assertEquals(Intent.ACTION_SEND, dispute.getAction());
        assertEquals("919000000001@s.whatsapp.net", dispute.getStringExtra("jid"));
        waitUntil(() -> report.getAdapter() != shown);

        click(root, R.id.btnDispute);
        // btnDispute puts a ZallaRaFragment into the hub's fragment manager, and it is the first
        // fragment listed there.
        androidx.fragment.app.Fragment dth = ((FragmentActivity) addMoney).getSupportFragmentManager().getFragments().get(0);
        assertTrue(dth instanceof ZallaRaFragment);
        // Its first replies, the operators and the empty report, land within this test.
        waitUntil(() -> ((android.widget.Spinner) dth.getView().findViewById(R.id.spRecharge)).getCount() > 0
                && "No Transaction Today".equals(toast()));
    }
}
