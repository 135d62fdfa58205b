/*
 * Base class for the app's Robolectric tests. Before each test it starts a fresh StandInServer,
 * grants the app's runtime permissions and marks every device network as connected. The static
 * helpers then drive the app from the outside: they poll the main looper until server replies
 * land, seed the stored session, find dialogs and toasts, and consume the intents of started
 * activities. JUnit runs this class's @Before before a subclass's own @Before. Subclass setup can
 * therefore rely on the server already running when it seeds sessions or hosts fragments.
 */
package com.talvedor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import app.dashboard.SessionStore;
import stubserver.StandInServer;

/** Starts the stand-in server for each test and waits for the app's replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Replaced before every test, so orders, OTPs and seeds recorded through it (lastOrder,
     * lastOtp, seed) never carry over between tests.
     */
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        // Granting these up front lets screens that check permissions at start go straight on; a
        // test that needs a refusal denies one again afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_CONTACTS);
        // The device's networks are up, with the type names the app's own connectivity check reads.
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // NetworkInfo has no public setter for its type name, so the field is set by reflection:
        // Wi-Fi entries read "WIFI" and every other type reads "MOBILE".
        for (NetworkInfo info : manager.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            shadowOf(info).setConnectionStatus(NetworkInfo.State.CONNECTED);
        }
    }

    /** Runs the main looper until the condition holds, as the app's replies arrive. */
    public static void waitUntil(BooleanSupplier condition) {
        // A wall-clock deadline of 15 seconds, because replies come from the server on other
        // threads and only reach the app once the main looper is idled again.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first runs any reply callbacks already posted to the main thread, so the
            // condition sees their effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // On time-out the captured log is printed before failing, and the failure message
                // carries the latest toast, which is often the app's error text.
                org.robolectric.shadows.ShadowLog.getLogs().forEach(l -> System.out.println("LOG " + l.tag + " " + l.msg + " " + l.throwable));
                throw new AssertionError("timed out waiting for the app; last toast: " + toast());
            }
            try {
                // A short 20 ms pause between polls gives background threads time to post; an
                // interrupt is turned into a test failure.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The session a signed-in member has, as OtpActivity and the Login refresh leave it. */
    public static void signIn(String mobile, String memberId, String type) {
        session().setMobile(mobile);
        session().setMemberId(memberId);
        session().setUniqueToken("T1");
        // The server URL is set to AppConfig.baseUrl, so the app's requests go to that base URL
        // unless a test overrides it.
        session().setServerUrl(app.dashboard.AppConfig.baseUrl);
        session().setMemberType(type);
    }

    /** Runs the main looper until a dialog with that text shows. */
    public static void waitForDialog(String text) {
        // The latest dialog is fetched again on every poll, so a newer dialog that replaces an
        // older one is the one checked.
        waitUntil(() -> dialog() != null && dialog().isShowing() && dialogText(dialog()).contains(text));
    }

    /** The newest showing dialog that holds the given view. */
    public static Dialog dialogWith(int id) {
        Dialog found = null;
        // The loop does not stop at the first match, so the last shown dialog that still shows and
        // holds the view wins; the result is null when none does.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(id) != null) {
                found = shown;
            }
        }
        return found;
    }

    public static SessionStore session() {
        return new SessionStore(RuntimeEnvironment.getApplication());
    }

    /** The next activity of the given class that the activity started, or null. */
    public static Intent started(Activity activity, Class<?> type) {
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so intents for other classes
        // before the match are dropped and no later call can see them.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** The next activity the given one started, whatever its kind, or null. */
    public static Intent started(Activity activity) {
        // This also removes the intent, so two calls in a row return two different starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a button of the latest dialog. */
    public static void press(int which) {
        // Only framework and AndroidX alert dialogs are handled; any other latest dialog fails the
        // cast. The looper is idled afterwards so the button's handler work runs.
        Dialog latest = dialog();
        (latest instanceof android.app.AlertDialog ? ((android.app.AlertDialog) latest).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) latest).getButton(which)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String dialogText(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        // Dialogs with their own layout have no android.R.id.message view, and for those the text
        // is empty rather than null.
        return message == null ? "" : message.getText().toString();
    }

    /** Shows a fragment in the dashboard's content frame, as the dashboards open their screens. */
    public static <F extends androidx.fragment.app.Fragment> F host(F fragment) {
        // Each call builds a new DashboardActivity. commitNow attaches the fragment synchronously,
        // so its view exists when the fragment is returned.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitNow();
        return fragment;
    }

    public static void type(View root, int id, String text) {
        ((android.widget.EditText) root.findViewById(id)).setText(text);
    }

    public static void click(View root, int id) {
        // The click's handler runs synchronously, and the idle that follows runs anything it
        // posted to the main thread.
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views and start-up
        // requests are already under way when it returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
