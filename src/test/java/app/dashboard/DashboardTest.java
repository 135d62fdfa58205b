/*
 * Robolectric tests of both dashboards and of the screens, menus and services around them. Each
 * dashboard is built after a member is signed in with a known PIN, balance, distributor and DMT
 * gate. Grid items and bottom-navigation items are tapped in turn. Each screen they open is
 * awaited until its first replies have landed, and Back must then bring back the very same home
 * fragment. Other tests cover the PIN change, the contact screens, the options menu and
 * push-message handling.
 */
package app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.talvedor.AppTest;
import com.talvedor.CompanyInfo;
import com.talvedor.DashboardActivity;
import com.talvedor.MainActivity;
import com.talvedor.MyFirebaseMessagingService;
import com.talvedor.R;
import com.talvedor.Retailer.AddMoneyActivity;
import com.talvedor.Retailer.PayUPIActivity;
import com.talvedor.Retailer.PayUPIActivityPaytm;
import com.talvedor.Retailer.PayUsingPgActivity;
import com.talvedor.dth_toll_free;
import com.talvedor.termsContiditionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import app.retailer.BalanceTransferFragment;
import app.retailer.DistributorPurchaseReportFragment;
import app.retailer.RetailerRegisterFragment;
import app.retailer.StatementFragment;
import app.retailer.ViewRetailerFragment;
import app.zallara.BillPaymentFragment;
import app.zallara.ChangePinFragment;
import app.zallara.DmtFragment;
import app.zallara.DthReversalFragment;
import app.zallara.ReceiptFragment;
import app.zallara.RechargeFragment;
import app.zallara.TransferFragment;
import app.zallara.ZallaRaFragment;

public class DashboardTest extends AppTest {

    /**
     * Seeds the session before the activity exists, since DashboardActivity reads the member type
     * in onCreate. DmtAllow "FALSE" keeps DMT locked until a test opens it, and the stored
     * distributor name and number feed the locked message.
     */
    private DashboardActivity dashboard(String mobile, String memberId, String type) {
        signIn(mobile, memberId, type);
        session().setUserPin("2580");
        session().setBalance("5000.0");
        session().setDistName("Dinesh Rao");
        session().setDistNumber("9800000001");
        session().putValue("DmtAllow", "FALSE");
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    private static Fragment shown(DashboardActivity dashboard) {
        // Idling the main looper lets pending fragment transactions commit, so content_frame holds
        // the newest screen.
        shadowOf(Looper.getMainLooper()).idle();
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static GridView grid(DashboardActivity dashboard) {
        return shown(dashboard).getView().findViewById(R.id.gridViewDashboard);
    }

    /** Taps each grid item in turn and checks what it opened; Back from each screen returns to the dashboard. */
    private static void tapEach(DashboardActivity dashboard, Object[] opened) {
        // Kept so that each Back can be checked to restore this same instance rather than a
        // rebuilt dashboard.
        Fragment home = shown(dashboard);
        for (int i = 0; i < opened.length; i++) {
            // Counted before each tap, so loaded can tell a toast raised by the new screen from
            // earlier ones.
            int toasts = ShadowToast.shownToastCount();
            // Position and id are both i, so the expected array must follow the grid's own order
            // exactly.
            grid(dashboard).performItemClick(null, i, i);
            Class<?> expected = (Class<?>) opened[i];
            if (Activity.class.isAssignableFrom(expected)) {
                assertNotNull("item " + i, started(dashboard, expected));
            } else {
                Fragment screen = shown(dashboard);
                assertEquals("item " + i, expected, screen.getClass());
                // Waiting here keeps a late reply from landing after Back has removed the screen.
                waitUntil(() -> loaded(screen, toasts));
                dashboard.onBackPressed();
                assertSame("item " + i, home, shown(dashboard));
            }
        }
    }

    /** Whether the screen shows what its first replies bring, so that none of them lands after Back. */
    private static boolean loaded(Fragment screen, int toasts) {
        android.view.View root = screen.getView();
        // For the two recharge screens, both the operator spinner and the empty-report toast must
        // have arrived.
        if (screen instanceof RechargeFragment || screen instanceof ZallaRaFragment) {
            // The operators, and the toast of the member's empty report.
            return ((Spinner) root.findViewById(R.id.spRecharge)).getCount() > 0 && ShadowToast.shownToastCount() > toasts;
        } else if (screen instanceof BillPaymentFragment) {
            return ((Spinner) root.findViewById(R.id.spBiller)).getCount() > 0;
        } else if (screen instanceof StatementFragment || screen instanceof ViewRetailerFragment || screen instanceof DmtSlabFragment) {
            // Picks the list or grid whose adapter appears only once the screen's data is bound.
            int list = screen instanceof StatementFragment ? R.id.listStatement
                    : screen instanceof ViewRetailerFragment ? R.id.listRetailer : R.id.gridMember;
            return ((ListView) root.findViewById(list)).getAdapter() != null;
        } else if (screen instanceof RetailerRegisterFragment) {
            // The register form counts as loaded once its name field has been filled.
            return ((EditText) root.findViewById(R.id.etName)).length() > 0;
        } else if (screen instanceof AboutFragment) {
            return ((TextView) root).length() > 0;
        }
        // Balance transfer, wallet transfer, DTH reversal and change PIN ask nothing before their button.
        return true;
    }

    @Test
    public void retailerDashboardOpensEachOfItsScreens() {
        // Signed in as a retailer, so the retailer title and the retailer grid are expected.
        DashboardActivity dashboard = dashboard("9800000002", "201", "Retailer");
        assertEquals("Retailer Dashboard", DashboardActivity.toolbar.getTitle().toString());
        assertEquals(RetailerDashboardFragment.class, shown(dashboard).getClass());
        tapEach(dashboard, new Object[]{RechargeFragment.class, ZallaRaFragment.class, BillPaymentFragment.class,
                StatementFragment.class, PayUsingPgActivity.class, PayUPIActivity.class,
                DistributorPurchaseReportFragment.class, DthReversalFragment.class, dth_toll_free.class,
                ChangePinFragment.class, RetailerRegisterFragment.class});
        // Position 11, just past the eleven screens above, must end the process.
        grid(dashboard).performItemClick(null, 11, 11);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void distributorDashboardOpensEachOfItsScreens() {
        DashboardActivity dashboard = dashboard("9800000001", "101", "Distributor");
        assertEquals("Distributor Dashboard", DashboardActivity.toolbar.getTitle().toString());
        tapEach(dashboard, new Object[]{BalanceTransferFragment.class, RechargeFragment.class, ViewRetailerFragment.class,
                StatementFragment.class, PayUsingPgActivity.class, PayUPIActivity.class, DthReversalFragment.class,
                DistributorPurchaseReportFragment.class, AboutFragment.class, ChangePinFragment.class, dth_toll_free.class});
        // After the distributor's taps, ReportUser must hold the signed-in distributor's member
        // id.
        assertEquals("101", app.retailer.ReportUser.memberId);
    }

    @Test
    public void bottomNavigationOpensItsScreensAndGatesDmt() {
        DashboardActivity dashboard = dashboard("9800000002", "201", "Retailer");
        Fragment home = shown(dashboard);
        BottomNavigationView bar = home.getView().findViewById(R.id.bottom_navigation_menu);
        // With DmtAllow "FALSE", DMT opens only a dialog naming the stored distributor and number,
        // not a screen.
        bar.setSelectedItemId(R.id.bottomNavigationDMT);
        assertEquals("This service is not activated in your Account to get Activated Please Contact Dinesh Rao(9800000001)", dialogText(dialog()));
        // Receipts sit behind the same gate and give the same kind of message.
        bar.setSelectedItemId(R.id.bottomNavigationReciept);
        assertTrue(dialogText(dialog()).startsWith("This service is not activated"));

        int[] items = {R.id.bottomNavigationTransfer, R.id.bottomNavigationStatement, R.id.bottomNavigationSlab};
        Class<?>[] screens = {TransferFragment.class, StatementFragment.class, DmtSlabFragment.class};
        for (int i = 0; i < items.length; i++) {
            bar.setSelectedItemId(items[i]);
            Fragment screen = shown(dashboard);
            assertEquals(screens[i], screen.getClass());
            // The dashboard must be hidden while the chosen screen is shown.
            assertTrue("item " + i, !home.isVisible());
            waitUntil(() -> loaded(screen, 0));
            dashboard.onBackPressed();
            assertSame(home, shown(dashboard));
        }

        // Changing the stored flag opens the gate without rebuilding the activity.
        session().putValue("DmtAllow", "TRUE");
        bar.setSelectedItemId(R.id.bottomNavigationDMT);
        assertEquals(DmtFragment.class, shown(dashboard).getClass());
        bar.setSelectedItemId(R.id.bottomNavigationReciept);
        shadowOf(Looper.getMainLooper()).idle();
        // Checks the newest fragment the manager holds instead of reading content_frame.
        java.util.List<Fragment> fragments = dashboard.getSupportFragmentManager().getFragments();
        assertEquals(ReceiptFragment.class, fragments.get(fragments.size() - 1).getClass());
    }

    @Test
    public void profileOpensTheRetailersOwnRecordForUpdate() {
        DashboardActivity dashboard = dashboard("9800000002", "201", "Retailer");
        // Position 10 opens the registration form for the signed-in retailer.
        grid(dashboard).performItemClick(null, 10, 10);
        android.view.View form = shown(dashboard).getView();
        // The mobile comes from the session at once, while the name arrives only with the server
        // reply, hence the wait.
        assertEquals("9800000002", ((EditText) form.findViewById(R.id.etMobile)).getText().toString());
        waitUntil(() -> ((EditText) form.findViewById(R.id.etName)).getText().toString().equals("Ravi Kumar"));
        // The button reads UPDATE because the form is editing an existing record.
        assertEquals("UPDATE", ((TextView) form.findViewById(R.id.btnRegister)).getText().toString());
    }

    @Test
    public void changePinGuardsTheOldPinAndTogglesBiometricLogin() {
        // The dashboard is built only for its session seeding, which stores PIN 2580.
        dashboard("9800000002", "201", "Retailer");
        android.view.View root = host(new ChangePinFragment()).getView();
        // 1111 differs from the stored 2580, so the old-PIN check must fail first.
        type(root, R.id.etOldPin, "1111");
        type(root, R.id.etNewPin, "4321");
        type(root, R.id.etConfirmPin, "4321");
        click(root, R.id.btnChangePin);
        assertEquals("Wrong PIN", ((EditText) root.findViewById(R.id.etOldPin)).getError().toString());
        type(root, R.id.etOldPin, "2580");
        // With the old PIN now right, a mismatched confirmation is the next rejection.
        type(root, R.id.etConfirmPin, "4322");
        click(root, R.id.btnChangePin);
        assertEquals("Pin does not match", ((EditText) root.findViewById(R.id.etConfirmPin)).getError().toString());
        type(root, R.id.etConfirmPin, "4321");
        click(root, R.id.btnChangePin);
        // Only the fully valid attempt replaces the stored PIN.
        assertEquals("4321", session().getUserPin());

        ((CompoundButton) root.findViewById(R.id.switchBiometric)).setChecked(true);
        // The switch writes "TRUE" or "FALSE" under the key exactly as it is spelled there.
        assertEquals("TRUE", session().getValue("BIOMATRIC_LOGIN"));
        ((CompoundButton) root.findViewById(R.id.switchBiometric)).setChecked(false);
        assertEquals("FALSE", session().getValue("BIOMATRIC_LOGIN"));

        // A fresh MainActivity must accept the new PIN and move on to InfoPageActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        com.talvedor.SignInTest.typePin(main, "4321");
        assertNotNull(started(main, com.talvedor.InfoPageActivity.class));
    }

    @Test
    public void aboutTollFreeAndWhatsAppReachTheContact() {
        dashboard("9800000001", "101", "Distributor");
        TextView about = (TextView) host(new AboutFragment()).getView();
        // The About text comes from a server reply, so it is awaited.
        waitUntil(() -> about.getText().toString().contains("Mobile : 9000000001"));

        session().setContactPerson("Dinesh Rao");
        dth_toll_free contact = Robolectric.buildActivity(dth_toll_free.class).setup().get();
        click(contact.getWindow().getDecorView(), R.id.ivCall);
        // The call icon must start a tel: intent carrying the expected number.
        assertEquals("tel:+919000000000", started(contact).getDataString());
        click(contact.getWindow().getDecorView(), R.id.ivWhatsapp);
        Intent whatsapp = started(contact);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        // The WhatsApp text must carry the signed-in member's mobile after "RMN: ".
        assertTrue(whatsapp.getStringExtra(Intent.EXTRA_TEXT).contains("RMN: 9800000001"));
    }

    @Test
    public void dashboardMenuOpensAddMoneyGatewayAndTerms() {
        DashboardActivity dashboard = dashboard("9800000002", "201", "Retailer");
        // Each menu item is clicked through the shadow activity and must start its own screen.
        shadowOf(dashboard).clickMenuItem(R.id.menuAddMoney);
        assertNotNull(started(dashboard, AddMoneyActivity.class));
        shadowOf(dashboard).clickMenuItem(R.id.menuUpiGateway);
        assertNotNull(started(dashboard, PayUPIActivityPaytm.class));
        shadowOf(dashboard).clickMenuItem(R.id.menuTerms);
        assertNotNull(started(dashboard, termsContiditionActivity.class));
    }

    @Test
    public void pushMessageNotifiesAndOpensCompanyInfoAndTheTokenIsStoredOnce() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Bundle data = new Bundle();
        // The bundle is the data form of a RemoteMessage that carries a notification title and
        // body.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.notification.title", "Offer today");
        data.putString("gcm.notification.body", "Double cashback on DTH");
        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // The posted notification's content intent is launched as it stands, which proves that
        // CompanyInfo reads its extras.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        CompanyInfo info = launch(CompanyInfo.class, open);
        assertEquals("Offer today", ((TextView) info.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Double cashback on DTH", ((TextView) info.findViewById(R.id.tvNotification)).getText().toString());

        // A second token must not replace the first one already stored.
        service.onNewToken("token-first-1234");
        service.onNewToken("token-second-5678");
        assertEquals("token-first-1234", session().getFcmToken());
    }
}
