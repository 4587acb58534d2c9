/*
 * Robolectric tests that drive the About, personal-cabinet and themes screens, the rate-the-app
 * dialog and analytics queuing through the main activity's menu and lists. Each test starts from a
 * fresh install on the same network. Started intents are read from the application shadow's queue
 * in order, so tests drain it until they reach the intent they check. Billing is checked through
 * its observer field and its service connections.
 */
package com.nordano.smart.assistant;

import static com.nordano.smart.assistant.AppTestHelper.next;
import static com.nordano.smart.assistant.AppTestHelper.tabList;
import static com.nordano.smart.assistant.AppTestHelper.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.nordano.smart.assistant.activities.AboutActivity;
import com.nordano.smart.assistant.activities.MainActivity;
import com.nordano.smart.assistant.activities.PersonalCabinetActivity;
import com.nordano.smart.assistant.activities.ThemesActivity;
import com.nordano.smart.assistant.donate.BillingService;
import com.nordano.smart.assistant.donate.ResponseHandler;
import com.nordano.smart.assistant.singletones.CustomUssdData;
import com.nordano.smart.assistant.singletones.FavouriteData;
import com.nordano.smart.assistant.singletones.InAppBillingManager;
import com.nordano.smart.assistant.utils.CarrierUssdItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AboutAndMoreTest {

    /**
     * Every test begins with cleared preferences and files and the same network and SIM code, so
     * the menu items and favourites rows used below exist.
     */
    @Before
    public void freshInstall() {
        AppTestHelper.freshInstall();
        AppTestHelper.setNetwork("25002", "MegaFon");
    }

    /**
     * True when any unbound connection is an instance of the given class; an empty list gives
     * false.
     */
    private static boolean bound(Class<?> connectionClass, List<ServiceConnection> connections) {
        for (ServiceConnection connection : connections) {
            if (connectionClass.isInstance(connection)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the private static purchaseObserver by reflection. A non-null value means an observer
     * is registered, and null means none is.
     */
    private static Object observer() {
        return ReflectionHelpers.getStaticField(ResponseHandler.class, "purchaseObserver");
    }

    @Test
    public void aboutShowsVersionLinksAndLogoAndRunsBillingWithItsLifeCycle() {
        MainActivity main = AppTestHelper.launch(MainActivity.class).get();
        // The main activity may start other activities while launching, so the queue is drained
        // until the AboutActivity intent appears.
        shadowOf(main).clickMenuItem(5);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!intent.getComponent().getClassName().equals(AboutActivity.class.getName())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // The About screen is built from the captured intent so it sees the same extras the app
        // sent.
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();

        assertEquals("Version 1.8.1", ((TextView) about.get().findViewById(R.id.version_text)).getText().toString());
        Spanned links = (Spanned) ((TextView) about.get().findViewById(R.id.links_about_us)).getText();
        // The links text must carry exactly one URLSpan.
        assertEquals(1, links.getSpans(0, links.length(), URLSpan.class).length);
        // Tapping the logo must start an ACTION_VIEW for the studio's web address.
        about.get().findViewById(R.id.nordano_logo).performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.devstudio.example/", web.getDataString());

        // Billing is unavailable under Robolectric, but the observer is still registered while the
        // screen is resumed.
        assertFalse(InAppBillingManager.getInstance().isBillingAvailable());
        assertNotNull(observer());
        // Pausing and stopping must clear the observer. Destroying must then unbind the
        // BillingService connection.
        about.pause().stop();
        assertNull(observer());
        about.destroy();
        assertTrue(bound(BillingService.class, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections()));
    }

    @Test
    public void upClosesAboutAndThePersonalCabinetWhichIsTitledWithItsLocation() {
        MainActivity main = AppTestHelper.launch(MainActivity.class).get();
        // Menu item 2 opens the personal cabinet, whose action-bar title must equal the first
        // entry of the locations array.
        shadowOf(main).clickMenuItem(2);
        PersonalCabinetActivity cabinet = next(PersonalCabinetActivity.class);
        assertEquals(main.getResources().getStringArray(R.array.locations)[0],
                cabinet.getSupportActionBar().getTitle().toString());
        // The home item must finish both screens.
        shadowOf(cabinet).clickMenuItem(android.R.id.home);
        assertTrue(cabinet.isFinishing());

        shadowOf(main).clickMenuItem(5);
        AboutActivity about = next(AboutActivity.class);
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());

        // The themes list must inflate rows that contain the radio button.
        assertNotNull(Robolectric.buildActivity(ThemesActivity.class).setup().get()
                .findViewById(R.id.custom_list_view_row_radio_button));
    }

    /**
     * Each pass calls resetApp instead of freshInstall, so static state is reset while saved
     * preferences carry the launch count from one pass to the next.
     */
    @Test
    public void theRateDialogShowsAtEverySeventhLaunch() {
        List<Integer> shownAt = new ArrayList<Integer>();
        for (int launch = 1; launch <= 14; launch++) {
            AppTestHelper.resetApp();
            // Clearing the shadow's latest dialog stops a dialog left from an earlier launch from
            // being counted again.
            ReflectionHelpers.setStaticField(ShadowAlertDialog.class, "latestAlertDialog", null);
            AppTestHelper.launch(MainActivity.class);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                shownAt.add(launch);
                // At launch 7 the positive button is pressed, which starts the store page checked
                // below; at launch 14 the neutral button is pressed. Both must close the dialog.
                dialog.getButton(launch == 7 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEUTRAL)
                        .performClick();
                ShadowLooper.idleMainLooper();
                assertFalse(dialog.isShowing());
            }
        }
        // Over 14 launches the dialog must appear only at launches 7 and 14.
        assertEquals(java.util.Arrays.asList(7, 14), shownAt);
        Intent store;
        // Other intents may come first, so the queue is drained up to the first ACTION_VIEW.
        do {
            store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!Intent.ACTION_VIEW.equals(store.getAction()));
        assertEquals("https://play.google.com/store/apps/details?id=com.nordano.smart.assistant",
                store.getDataString());
    }

    @Test
    public void placedRequestsAreQueuedAndSentWhenAListViewIsDestroyed() {
        ActivityController<MainActivity> main = AppTestHelper.launch(MainActivity.class);
        // The same user code is added as a custom code and as a favourite, so it shows as a row in
        // the favourites tab.
        CustomUssdData.getInstance().addUssdItem(new CarrierUssdItem("42", "Mine", true, "*42#", "", false));
        FavouriteData.getInstance().addContactItem(new CarrierUssdItem("42", "Mine", true, "*42#", "", false));
        ShadowLooper.idleMainLooper();
        // Two favourites are tapped: a seeded one and the user's code.
        tapRow(tabList(main.get(), 1), "Точное время");
        tapRow(tabList(main.get(), 1), "Mine");
        // Clearing the log here leaves only the events logged while the activity is destroyed.
        ShadowLog.clear();

        main.pause().stop().destroy();

        // On destroy the tracker must log one carrier event and one query event per tap. The user
        // code is logged as "custom_query" instead of its title.
        assertEquals(java.util.Arrays.asList("get_carrier/MegaFon//0", "send_query/Точное_время/tab_favourite/1",
                "send_query/custom_query/tab_favourite/1"), AppTestHelper.sentEvents());
        // Once sent, nothing remains queued for a later dispatch.
        assertTrue(AppTestHelper.dispatchEvents().isEmpty());
    }
}
