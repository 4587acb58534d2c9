/*
 * Launches MainActivity after a fresh install and checks the three tab titles in order, that tab 1
 * is the page shown first, and that the overflow submenu lists the locations array.
 */
package com.nordano.smart.assistant;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.Menu;

import com.nordano.smart.assistant.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void mainScreenShowsThreeTabsWithFavouritesFirstAndTheOverflowMenu() {
        AppTestHelper.freshInstall();
        AppTestHelper.setNetwork("25002", "MegaFon");
        MainActivity activity = AppTestHelper.launch(MainActivity.class).get();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.tab_pager);
        assertEquals(Arrays.asList("Call back", "Favourites", "MEGAFON"), Arrays.asList(
                pager.getAdapter().getPageTitle(0).toString(), pager.getAdapter().getPageTitle(1).toString(),
                pager.getAdapter().getPageTitle(2).toString()));
        // Index 1, Favourites, is the page shown at start.
        assertEquals(1, pager.getCurrentItem());

        Menu menu = AppTestHelper.optionsMenu(activity);
        // The overflow is the submenu of the last menu item.
        Menu overflow = menu.getItem(menu.size() - 1).getSubMenu();
        String[] locations = activity.getResources().getStringArray(R.array.locations);
        assertEquals(3, overflow.size());
        // The overflow's three items match the first three entries of the locations array, in the
        // same order.
        for (int i = 0; i < 3; i++) {
            assertEquals(locations[i], overflow.getItem(i).getTitle().toString());
        }
    }
}
