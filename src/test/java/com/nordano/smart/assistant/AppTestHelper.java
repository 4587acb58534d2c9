package com.nordano.smart.assistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.nordano.smart.assistant.activities.AddNewUssdActivity;
import com.nordano.smart.assistant.activities.BaseActivity;
import com.nordano.smart.assistant.activities.SettingsActivity;
import com.nordano.smart.assistant.activities.TipsActivity;
import com.nordano.smart.assistant.adapters.ContactsAdapter;
import com.nordano.smart.assistant.dragdrop.DragController;
import com.nordano.smart.assistant.fragments.BaseListFragment;
import com.nordano.smart.assistant.fragments.ContactListFragment;
import com.nordano.smart.assistant.fragments.FavouriteListFragment;
import com.nordano.smart.assistant.singletones.AppRater;
import com.nordano.smart.assistant.singletones.CustomUssdData;
import com.nordano.smart.assistant.singletones.DataCacher;
import com.nordano.smart.assistant.singletones.DataCacherUssd;
import com.nordano.smart.assistant.singletones.GoogleAnalyticsSessionManager;
import com.nordano.smart.assistant.singletones.NetworkProperties;
import com.nordano.smart.assistant.utils.MenuItemSearchAction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Runs the app the way a user does: sets the phone's network, starts the launcher activity and
 * reads what the screen shows.
 */
public final class AppTestHelper {

    private AppTestHelper() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Puts the app's static state back to a fresh process's, as the tests of one class share a
     * process.
     */
    public static void resetApp() {
        Locale.setDefault(Locale.ENGLISH);
        for (Class<?> singleton : new Class<?>[] { DataCacher.class, DataCacherUssd.class, AppRater.class,
                GoogleAnalyticsSessionManager.class }) {
            ReflectionHelpers.setField(ReflectionHelpers.callStaticMethod(singleton, "getInstance"), "init", false);
        }
        ReflectionHelpers.setField(CustomUssdData.getInstance(), "ussdList", null);
        ReflectionHelpers.setStaticField(ContactsAdapter.class, "startY", 0);
        BaseActivity.introductionFavStep = 0;
        ContactListFragment.introductionCallMeBackStep = 0;
        BaseListFragment.fragmentNumber = 0;
        SettingsActivity.notifyChangeLanguage = false;
        SettingsActivity.showIntroductionInFavSettings = false;
        SettingsActivity.showIntroductionInCallMeBackSettings = false;
        NetworkProperties.simChange = false;
        MenuItemSearchAction.needSearch = false;
        DragController.isDrop = false;
        FavouriteListFragment.favFragmentIsVisible = false;
        AddNewUssdActivity.initEditViews(null, false);
        AddNewUssdActivity.setNotifiesAboutEditing(false);
        TipsActivity.buttonText = "OK";
    }

    /** Also forgets what a previous run of the app saved, as after a fresh install. */
    public static void freshInstall() {
        resetApp();
        for (String name : new String[] { "AppStart", "NameCar", "SelectOperator", "SelectOperator2", "rate_app",
                "LastSim", "widget", app().getPackageName() + "_preferences" }) {
            app().getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
        }
        for (File file : app().getFilesDir().listFiles()) {
            file.delete();
        }
    }

    /** The SIM's and the network's operator; an empty code means no network. */
    public static void setNetwork(String mccMnc, String carrierName) {
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperator(mccMnc);
        shadowOf(telephony).setNetworkOperatorName(carrierName);
        shadowOf(telephony).setSimOperator(mccMnc);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
    }

    /** Starts the package's launch intent as a launcher does and brings it to the screen. */
    public static <T extends Activity> ActivityController<T> launch(Class<T> activityClass) {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** The native menu that ActionBarSherlock fills for the window's action bar. */
    public static Menu optionsMenu(Activity activity) {
        Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false));
        return ReflectionHelpers.getField(panel, "menu");
    }

    /** The names shown in a list's rows, in order. */
    public static List<String> rowNames(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.name_entry)).getText().toString());
        }
        return names;
    }

    /** Taps the row that shows the name, as a finger does. */
    public static void tapRow(ListView list, String name) {
        int position = rowNames(list).indexOf(name);
        if (position < 0) {
            throw new AssertionError(name + " is not in " + rowNames(list));
        }
        shadowOf(list).performItemClick(position);
        ShadowLooper.idleMainLooper();
    }

    /** The data of the next ACTION_CALL the app started, or null when it dialled nothing. */
    public static String nextDialled() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (Intent.ACTION_CALL.equals(intent.getAction())) {
                return intent.getDataString();
            }
        }
        return null;
    }

    /** The next activity of the given class that the app started, brought to the screen, or null. */
    public static <T extends Activity> T next(Class<T> activityClass) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !intent.getComponent().getClassName().equals(activityClass.getName()));
        return intent == null ? null : Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** The analytics events the tracker stand-in logged since the log was last cleared; clears it. */
    public static List<String> sentEvents() {
        List<String> events = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker")) {
            events.add(item.msg.substring(item.msg.indexOf(" event ") + " event ".length()));
        }
        ShadowLog.clear();
        return events;
    }

    /** Dispatches the queued analytics events and returns what the tracker sent. */
    public static List<String> dispatchEvents() {
        ShadowLog.clear();
        GoogleAnalyticsSessionManager.getInstance().dispatchData();
        return sentEvents();
    }

    /** The list of the tab's page: 0 call back, 1 favourites, 2 operator. */
    public static ListView tabList(Activity activity, int page) {
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.tab_pager);
        android.support.v4.view.ViewPager viewPager = (android.support.v4.view.ViewPager) pager;
        Object fragment = ((android.support.v4.app.FragmentPagerAdapter) viewPager.getAdapter())
                .instantiateItem(viewPager, page);
        return (ListView) ((android.support.v4.app.Fragment) fragment).getView().findViewById(R.id.list_contacts);
    }
}
