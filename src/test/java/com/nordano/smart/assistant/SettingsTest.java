/*
 * Covers the settings screen opened from MainActivity's menu, and the operator-variant chooser
 * some networks show at start. start sets the network and launches MainActivity into main, and
 * openSettings clicks menu item 3 on it. next returns the activity of the given class that was
 * started, and null when none follows. pick opens a list preference's dialog through
 * Preference.onClick, which it calls by reflection, and clicks an entry. Language and theme picks
 * are checked on the MainActivity that next yields after the restart. Network choices are read
 * back from the NetworkProperties singleton.
 */
package com.nordano.smart.assistant;

import static com.nordano.smart.assistant.AppTestHelper.next;
import static com.nordano.smart.assistant.AppTestHelper.rowNames;
import static com.nordano.smart.assistant.AppTestHelper.tabList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.nordano.smart.assistant.activities.MainActivity;
import com.nordano.smart.assistant.activities.SettingsActivity;
import com.nordano.smart.assistant.activities.TipsActivity;
import com.nordano.smart.assistant.singletones.InAppBillingManager;
import com.nordano.smart.assistant.singletones.NetworkProperties;
import com.viewpagerindicator.TitlePageIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Set by start; openSettings and the tab assertions use it.
     */
    private MainActivity main;

    @Before
    public void freshInstall() {
        AppTestHelper.freshInstall();
    }

    private MainActivity start(String network) {
        // Only the network code varies between tests; the carrier name is always Carrier.
        AppTestHelper.setNetwork(network, "Carrier");
        main = AppTestHelper.launch(MainActivity.class).get();
        return main;
    }

    private SettingsActivity openSettings() {
        // Menu item 3 opens SettingsActivity.
        shadowOf(main).clickMenuItem(3);
        return next(SettingsActivity.class);
    }

    /** Opens the list preference's dialog and picks an entry, as the user does. */
    private void pick(SettingsActivity settings, String key, int entry) {
        // onClick is not public, so it is invoked by reflection, the same way a tap on the
        // preference would trigger it.
        ReflectionHelpers.callInstanceMethod(Preference.class, settings.findPreference(key), "onClick");
        ShadowLooper.idleMainLooper();
        // The latest dialog is the one onClick just opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        ShadowLooper.idleMainLooper();
    }

    private String tabTitle(MainActivity activity, int page) {
        return ((ViewPager) activity.findViewById(R.id.tab_pager)).getAdapter().getPageTitle(page).toString();
    }

    @Test
    public void pickingRussianRestartsTheAppInRussian() {
        start("25002");
        SettingsActivity settings = openSettings();
        // Entry 1 switches the locale to Russian.
        pick(settings, "pref_lng", 1);
        assertEquals("ru", settings.getResources().getConfiguration().locale.getLanguage());

        MainActivity restarted = next(MainActivity.class);
        // The MainActivity started after the change shows the Russian tab titles and menu titles.
        assertEquals("Перезвони", tabTitle(restarted, 0));
        assertEquals("Избранное", tabTitle(restarted, 1));
        assertEquals("Меню", AppTestHelper.optionsMenu(restarted).getItem(3).getTitle().toString());

        // Entry 0 switches the next restart back to English.
        pick(next(SettingsActivity.class), "pref_lng", 0);
        assertEquals("Call back", tabTitle(next(MainActivity.class), 0));
    }

    @Test
    public void theChooserStoresTheVariantAndLoadsItsCodesAndDefaults() {
        start("25007");
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // This network offers two variants at start.
        assertEquals(2, chooser.getListView().getCount());
        // Entry 1 stores "250070", the network code with a trailing 0. Both tabs then load that
        // variant's codes, and the tips screen opens.
        shadowOf(chooser).clickOnItem(1);
        ShadowLooper.idleMainLooper();

        assertEquals("250070", NetworkProperties.getInstance().getNetworkOperator());
        assertEquals(Arrays.asList("Баланс", "Мой номер"), rowNames(tabList(main, 1)));
        assertEquals(Arrays.asList("Баланс", "Мой номер"), rowNames(tabList(main, 2)));
        assertTrue(next(TipsActivity.class) != null);

        // the settings offer the other variant, which switches back
        pick(openSettings(), "pref_operator", 0);
        assertEquals("25007", NetworkProperties.getInstance().getNetworkOperator());
        assertEquals(Arrays.asList("Баланс", "Обещанный платёж"), rowNames(tabList(main, 2)));
    }

    @Test
    public void theOtherChoosersStoreTheirCodes() {
        start("25012");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Entry 0 keeps the network code unchanged.
        assertEquals("25012", NetworkProperties.getInstance().getNetworkOperator());

        // A second fresh install inside the test lets the other chooser appear at start.
        AppTestHelper.freshInstall();
        start("25701");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Here entry 1 appends a trailing 2 to the network code.
        assertEquals("257012", NetworkProperties.getInstance().getNetworkOperator());
        assertEquals(Arrays.asList("Баланс", "Бонус инфо", "Мой номер", "Пополнение счета картой"),
                rowNames(tabList(main, 1)));
    }

    @Test
    public void otherNetworksGetNoChooserAndNoOperatorSetting() {
        start("25002");
        // No chooser appears, and the settings have no pref_operator entry.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(openSettings().findPreference("pref_operator"));
    }

    @Test
    public void pickingAThemeSavesItAndRestartsInItOnce() {
        start("25002");
        SettingsActivity settings = openSettings();
        ReflectionHelpers.callInstanceMethod(Preference.class, settings.findPreference("pref_theme"), "onClick");
        ShadowLooper.idleMainLooper();
        // The first opening is cancelled, so the list checked below comes from a second opening.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        ReflectionHelpers.callInstanceMethod(Preference.class, settings.findPreference("pref_theme"), "onClick");
        ListView themes = ShadowAlertDialog.getLatestAlertDialog().getListView();
        ShadowLooper.idleMainLooper();
        // Five themes are offered.
        assertEquals(5, themes.getCount());

        themes.getChildAt(1).performClick();

        MainActivity restarted = next(MainActivity.class);
        TitlePageIndicator indicator = (TitlePageIndicator) restarted.findViewById(R.id.tab_indicator);
        // The restarted screen's tab indicator uses the grey-brown footer colour of theme 1.
        assertEquals(restarted.getResources().getColor(R.color.pager_indicator_footer_grey_brown),
                indicator.getFooterColor());
        // Only one restart is started.
        assertNull(next(MainActivity.class));
    }

    @Test
    public void tipsReplayFinishesTheMainScreenAndStartsAFreshOne() {
        start("25002");
        SettingsActivity settings = openSettings();
        settings.findPreference("pref_tips").getOnPreferenceClickListener()
                .onPreferenceClick(settings.findPreference("pref_tips"));
        assertTrue(settings.isFinishing());
        // Returning RESULT_OK to main finishes it, and both introduction flags are set.
        shadowOf(main).receiveResult(new Intent(main, SettingsActivity.class), Activity.RESULT_OK, new Intent());
        assertTrue(main.isFinishing());
        assertTrue(SettingsActivity.showIntroductionInFavSettings && SettingsActivity.showIntroductionInCallMeBackSettings);
    }

    @Test
    public void upClosesTheSettings() {
        start("25002");
        SettingsActivity settings = openSettings();
        // Billing is unavailable in this environment.
        assertFalse(InAppBillingManager.getInstance().isBillingAvailable());
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }
}
