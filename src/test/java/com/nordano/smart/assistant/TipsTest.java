/*
 * Robolectric tests of the in-app tips, each shown as a ShowcaseView in a TipsActivity window.
 * Each test starts from a fresh install on network 25002, launches MainActivity and walks the
 * four-step first-start tour by pressing each tip's button. tip reads the shown title and button
 * text, and next(TipsActivity.class) giving null marks that no tip is pending. The tests check
 * that the tour runs once, that showing the first tab brings a "Search" tip only once, that
 * destroying the screen before that tip falls due drops it, and that the tips preference replays
 * both tours.
 */
package com.nordano.smart.assistant;

import static com.nordano.smart.assistant.AppTestHelper.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nordano.smart.assistant.activities.MainActivity;
import com.nordano.smart.assistant.activities.SettingsActivity;
import com.nordano.smart.assistant.activities.TipsActivity;
import com.nordano.smart.assistant.showcase.ShowcaseView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TipsTest {

    @Before
    public void freshInstall() {
        AppTestHelper.freshInstall();
        AppTestHelper.setNetwork("25002", "MegaFon");
    }

    /** The tip's title and its button's text; presses the button when press is set. */
    private String[] tip(Activity tips, boolean press) {
        // Assumes the showcase's first child is a group with the title at index 0 and the button
        // at index 2; another layout fails here with a ClassCastException, or with a
        // NullPointerException when no showcase is found.
        ShowcaseView showcase = find((ViewGroup) tips.getWindow().getDecorView());
        ViewGroup texts = (ViewGroup) showcase.getChildAt(0);
        Button button = (Button) texts.getChildAt(2);
        String[] shown = { ((TextView) texts.getChildAt(0)).getText().toString(), button.getText().toString() };
        if (press) {
            button.performClick();
            // Runs the work the click posted, so the following tip, or none after the last, is in
            // place before next is read again.
            ShadowLooper.idleMainLooper();
        }
        return shown;
    }

    /**
     * Depth-first search in child order that returns the first ShowcaseView, or null when the tree
     * holds none; a subtree with a match is searched a second time to return it.
     */
    private static ShowcaseView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ShowcaseView) {
                return (ShowcaseView) child;
            }
            if (child instanceof ViewGroup && find((ViewGroup) child) != null) {
                return find((ViewGroup) child);
            }
        }
        return null;
    }

    private void walkFavouritesTour() {
        // Title and button text of each tour step in order; only the last button reads "OK", and
        // each press brings on the next step.
        String[][] steps = { { "New request", "Next" }, { "Favourites", "Next" }, { "Information", "Next" },
                { "Menu", "OK" } };
        for (String[] step : steps) {
            String[] shown = tip(next(TipsActivity.class), true);
            assertEquals(step[0], shown[0]);
            assertEquals(step[1], shown[1]);
        }
        assertNull(next(TipsActivity.class));
    }

    private void showCallBackTabAndWait(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.tab_pager)).setCurrentItem(0);
        // Together with the 100 ms wait in closingTheScreenBeforeTheCallBackTipIsDueDropsIt, this
        // assumes the tip falls due after more than 100 ms and within 600 ms of showing the tab.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    @Test
    public void theFavouritesTourRunsOnceAtTheFirstStart() {
        AppTestHelper.launch(MainActivity.class);
        walkFavouritesTour();

        // After the tour has been walked once, a relaunch must bring no tip at all.
        AppTestHelper.resetApp();
        AppTestHelper.launch(MainActivity.class);
        assertNull(next(TipsActivity.class));
    }

    @Test
    public void theCallBackTipShowsTheFirstTimeTheTabIsShown() {
        MainActivity main = AppTestHelper.launch(MainActivity.class).get();
        walkFavouritesTour();
        showCallBackTabAndWait(main);
        assertEquals("Search", tip(next(TipsActivity.class), true)[0]);
        assertNull(next(TipsActivity.class));

        ((ViewPager) main.findViewById(R.id.tab_pager)).setCurrentItem(1);
        showCallBackTabAndWait(main);
        assertNull(next(TipsActivity.class));
    }

    @Test
    public void closingTheScreenBeforeTheCallBackTipIsDueDropsIt() {
        ActivityController<MainActivity> controller = AppTestHelper.launch(MainActivity.class);
        walkFavouritesTour();
        ((ViewPager) controller.get().findViewById(R.id.tab_pager)).setCurrentItem(0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The tip is not due yet after 100 ms; once the activity is destroyed, 600 more ms must
        // still bring no tip.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertNull(next(TipsActivity.class));
    }

    @Test
    public void tipsInSettingsReplayBothTours() {
        MainActivity main = AppTestHelper.launch(MainActivity.class).get();
        walkFavouritesTour();
        // Menu item index 3 opens SettingsActivity; the preference's click listener is then called
        // directly instead of clicking its view.
        shadowOf(main).clickMenuItem(3);
        SettingsActivity settings = next(SettingsActivity.class);
        settings.findPreference("pref_tips").getOnPreferenceClickListener()
                .onPreferenceClick(settings.findPreference("pref_tips"));

        // Handling the preference starts MainActivity again, and on it the tour and the call-back
        // tip both run as on a first start.
        MainActivity replay = next(MainActivity.class);
        walkFavouritesTour();
        showCallBackTabAndWait(replay);
        // The tip is read without pressing, so it stays shown at the end of the test.
        assertEquals("Search", tip(next(TipsActivity.class), false)[0]);
    }
}
