/*
 * Robolectric tests of the balance home-screen widget with the phone's USSD hook stubbed. Setup
 * clears WidgetActivity's static state, sets network 25001, binds the hook's intent to the stub
 * capture service and binds widget id 7 to the WidgetActivity provider. update sends the widget
 * update broadcast; press clicks the widget button and runs the UpdateService its PendingIntent
 * started, which dials the operator's balance code; reply hands text to the hook's binder, whose
 * broadcast makes the widget show the balance. The last test runs UpdateService alone on several
 * networks and checks the code dialled for each.
 */
package com.nordano.smart.assistant;

import static com.nordano.smart.assistant.AppTestHelper.nextDialled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import com.android.internal.telephony.IExtendedNetworkService;
import com.commandus.ussd.USSDDumbExtendedNetworkService;
import com.nordano.smart.assistant.widget.WidgetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * An arbitrary id, bound in setup and named in every update broadcast.
     */
    private static final int WIDGET_ID = 7;
    private final Context app = AppTestHelper.app();
    private ServiceController<USSDDumbExtendedNetworkService> captureService;
    private ShadowAppWidgetManager widgets;

    @Before
    public void bindTheWidgetAndThePhonesUssdHook() {
        AppTestHelper.freshInstall();
        // Static fields keep their values from one test to the next, so they are nulled to stop a
        // balance or registration from an earlier test carrying over.
        for (String staticField : new String[] { "currentBalance", "sc", "registeredReceiver" }) {
            ReflectionHelpers.setStaticField(WidgetActivity.class, staticField, null);
        }
        AppTestHelper.setNetwork("25001", "MTS");
        captureService = Robolectric.buildService(USSDDumbExtendedNetworkService.class).create();
        // Makes a bindService for this action and package connect to the binder of the service
        // created here, the same binder reply hands messages to.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.ussd.IExtendedNetworkService").setPackage(app.getPackageName()),
                new ComponentName(app, USSDDumbExtendedNetworkService.class), captureService.get().onBind(null));
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgets.bindAppWidgetId(WIDGET_ID, new ComponentName(app, WidgetActivity.class));
    }

    /** What the widget host sends when the widget is to be updated. */
    private void update() {
        // The explicit component sends the update only to WidgetActivity; idling the looper then
        // runs its onReceive before the views are read.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, WidgetActivity.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { WIDGET_ID }));
        ShadowLooper.idleMainLooper();
    }

    private String shown(int viewId) {
        return ((TextView) widgets.getViewFor(WIDGET_ID).findViewById(viewId)).getText().toString();
    }

    /** Presses the widget's button and runs the service its PendingIntent starts. */
    private void press() {
        // Under Robolectric the click's PendingIntent only records a started service, so the
        // service is found in that record and built and started by hand with the same intent.
        widgets.getViewFor(WIDGET_ID).findViewById(R.id.widget1_update_balance).performClick();
        Intent started = nextService(WidgetActivity.UpdateService.class);
        Robolectric.buildService(WidgetActivity.UpdateService.class, started).create().startCommand(0, 1);
    }

    /**
     * Takes started-service intents until one has an explicit component of the given class and
     * returns it; the intents skipped are used up, and null comes back once none is left.
     */
    private static Intent nextService(Class<?> serviceClass) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && (intent.getComponent() == null
                || !intent.getComponent().getClassName().equals(serviceClass.getName())));
        return intent;
    }

    /** The phone hands a USSD reply to the hook. */
    private void reply(String text) throws RemoteException {
        // The binder lives in this process, so asInterface gives the stub itself and
        // getUserMessage runs with no Parcel; the one-second idle lets the broadcast it sends
        // reach the widget.
        IExtendedNetworkService.Stub.asInterface(captureService.get().onBind(null)).getUserMessage(text);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void pressingTheButtonDialsTheBalanceCodeAndTheReplyShowsAsTheBalance() throws RemoteException {
        update();
        // The first update shows the restart notice and only a second one shows the balance label,
        // so every test updates twice before pressing.
        assertEquals(app.getString(R.string.need_restart_phone), shown(R.id.widget1_balance_text_first));
        update();
        assertEquals(app.getString(R.string.balance_widget), shown(R.id.widget1_balance_text));

        press();
        // The dial URI encodes # as %23; *100# is the code used on network 25001.
        assertEquals("tel:*100%23", nextDialled());
        assertNotNull(nextService(USSDDumbExtendedNetworkService.class));

        // Worked example: "Баланс: 123,45 руб." shows as "123 rub.", with the part after the comma
        // dropped.
        reply("Баланс: 123,45 руб.");
        assertEquals("123 rub.", shown(R.id.widget1_balance_text));
        // four updates by now, and one receiver and one binding stay
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("MY_ACTION")).size());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void aLongReplyStartingWithZShowsANegativeBalance() throws RemoteException {
        update();
        update();
        press();
        reply("Задолженность 1234567 руб. Пополните счет");
        // A reply opening with "Задолженность" gives a minus sign and no space before "rub.",
        // unlike the positive case.
        assertEquals("-1234567rub.", shown(R.id.widget1_balance_text));
    }

    @Test
    public void theServiceDialsEachOperatorsCodeAndNothingOnAnUnknownNetwork() {
        // Pairs of network code and the USSD code expected for it; 99999 is no known network, so
        // nothing is dialled.
        String[][] table = { { "25003", "*102#" }, { "25005", "*101*1#" }, { "25012", "*100*11#" },
                { "25020", "*105#" }, { "25503", "*111#" }, { "99999", null } };
        for (String[] row : table) {
            AppTestHelper.setNetwork(row[0], "Carrier");
            // Started with no intent, so the code it dials can only come from the network set in
            // the row.
            Robolectric.buildService(WidgetActivity.UpdateService.class).create().startCommand(0, 1);
            String dialled = nextDialled();
            // substring(4) drops "tel:" and %23 turns back into #; the network code is the
            // assertion message, so a failure names its row.
            assertEquals(row[0], row[1], dialled == null ? null : dialled.substring(4).replace("%23", "#"));
        }

    }
}
