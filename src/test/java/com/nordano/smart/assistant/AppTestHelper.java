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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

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

    /** The list of the tab's page: 0 call back, 1 favourites, 2 operator. */
    public static ListView tabList(Activity activity, int page) {
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.tab_pager);
        android.support.v4.view.ViewPager viewPager = (android.support.v4.view.ViewPager) pager;
        Object fragment = ((android.support.v4.app.FragmentPagerAdapter) viewPager.getAdapter())
                .instantiateItem(viewPager, page);
        return (ListView) ((android.support.v4.app.Fragment) fragment).getView().findViewById(R.id.list_contacts);
    }
}
