/*
 * Checks how the favourites tab, tab 1 of MainActivity, is seeded, used and kept. Each test begins
 * from freshInstall on the network set in setup. startAndShowFavourites launches MainActivity and
 * returns its tab 1 list. restart calls resetApp before relaunching, so assertions made after it
 * show the persisted favourites rather than the ones held in memory. Some assertions read the
 * FavouriteData and CustomUssdData singletons directly.
 */
package com.nordano.smart.assistant;

import static com.nordano.smart.assistant.AppTestHelper.nextDialled;
import static com.nordano.smart.assistant.AppTestHelper.rowNames;
import static com.nordano.smart.assistant.AppTestHelper.tabList;
import static com.nordano.smart.assistant.AppTestHelper.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.nordano.smart.assistant.activities.MainActivity;
import com.nordano.smart.assistant.singletones.CustomUssdData;
import com.nordano.smart.assistant.singletones.FavouriteData;
import com.nordano.smart.assistant.utils.AnimationHelper;
import com.nordano.smart.assistant.utils.CarrierUssdItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTabTest {
    /**
     * This is the order seeded on the first start for the network chosen in setup.
     */
    private static final List<String> MEGAFON_DEFAULTS = Arrays.asList("Баланс", "Точное время", "Портал 111",
            "Кириллица");

    @Before
    public void freshInstall() {
        AppTestHelper.freshInstall();
        // Tests that need another network call setNetwork again before they launch.
        AppTestHelper.setNetwork("25002", "MegaFon");
    }

    private ListView startAndShowFavourites() {
        return tabList(AppTestHelper.launch(MainActivity.class).get(), 1);
    }

    /** A new process: the static state goes, the saved files and preferences stay. */
    private ListView restart() {
        AppTestHelper.resetApp();
        return startAndShowFavourites();
    }

    @Test
    public void theFirstStartShowsTheOperatorsDefaultsInOrder() {
        assertEquals(MEGAFON_DEFAULTS, rowNames(startAndShowFavourites()));
    }

    @Test
    public void tappingAFavouriteRunsIt() {
        ListView favourites = startAndShowFavourites();
        // Discards anything dialled earlier, so the next call returns only the dial made by the
        // tap.
        nextDialled();
        tapRow(favourites, "Портал 111");
        // The # of the code appears as %23 in the tel URI.
        assertEquals("tel:*111%23", nextDialled());
    }

    @Test
    public void untickingTheStarFadesTheRowOutAndRemovesItForGood() {
        ListView favourites = startAndShowFavourites();
        // Child 1 is Точное время in the seeded order.
        View row = favourites.getChildAt(1);
        row.findViewById(R.id.fav_indicator).performClick();
        assertTrue(row.getAnimation() instanceof AnimationHelper);
        // A second of looper time lets the fade animation finish, and only then is the row gone
        // from the list.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(Arrays.asList("Баланс", "Портал 111", "Кириллица"), rowNames(favourites));
        // The favourite's id is the title's hashCode written as a decimal string, so this checks
        // the removal reached FavouriteData.
        assertFalse(FavouriteData.getInstance().contactItemExists(Integer.toString("Точное время".hashCode())));
        // seeded once: the next start keeps the user's choice
        assertEquals(Arrays.asList("Баланс", "Портал 111", "Кириллица"), rowNames(restart()));
    }

    @Test
    public void aStarredCodeJoinsFavouritesWhenASeededIdHasNoRow() {
        AppTestHelper.setNetwork("25704", "life:)");
        MainActivity main = AppTestHelper.launch(MainActivity.class).get();
        ((ViewPager) main.findViewById(R.id.tab_pager)).setCurrentItem(2);
        // Drains the page switch before tab 2's rows are read.
        ShadowLooper.idleMainLooper();
        ListView operator = tabList(main, 2);
        operator.getChildAt(rowNames(operator).indexOf("Мой номер")).findViewById(R.id.fav_indicator).performClick();
        ShadowLooper.idleMainLooper();
        // The starred code is appended after the only existing favourite.
        assertEquals(Arrays.asList("Баланс", "Мой номер"), rowNames(tabList(main, 1)));
    }

    @Test
    public void aNewSimFallsBackToTheCustomCodesOnce() {
        startAndShowFavourites();
        CarrierUssdItem custom = new CarrierUssdItem("42", "Mine", true, "*42#", "custom_query", false);
        CustomUssdData.getInstance().getUssds();
        CustomUssdData.getInstance().addUssdItem(custom);

        // On the new network the restart seeds favourites from the custom code alone, id 42.
        AppTestHelper.setNetwork("25001", "MTS");
        assertEquals(Collections.singletonList("Mine"), rowNames(restart()));
        assertEquals(Collections.singletonList("42"), FavouriteData.getInstance().getFavouriteUssdIDs());

        // A favourite added after that fallback is appended, and the next restart does not reseed,
        // so Mine stays first.
        FavouriteData.getInstance().addContactItem(new CarrierUssdItem("761518200", "Баланс", true, "*100#", "", false));
        assertEquals(Arrays.asList("Mine", "Баланс"), rowNames(restart()));
    }
}
