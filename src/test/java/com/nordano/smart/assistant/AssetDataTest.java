/*
 * Checks, for each listed network code, that the operator data loaded for that network holds the
 * code the balance widget dials. Where the seeded favourites all have titles, it also checks that
 * each of them becomes a row in the favourites tab. Each code gets a fresh install and its own
 * launch, so no operator's data carries over to the next.
 */
package com.nordano.smart.assistant;

import static com.nordano.smart.assistant.AppTestHelper.nextDialled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nordano.smart.assistant.activities.MainActivity;
import com.nordano.smart.assistant.singletones.ContactsHolder;
import com.nordano.smart.assistant.singletones.FavouriteData;
import com.nordano.smart.assistant.utils.ContactItem;
import com.nordano.smart.assistant.widget.WidgetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AssetDataTest {
    /**
     * Each entry is set as both the SIM and network operator code for one pass.
     */
    private static final List<String> NETWORKS = Arrays.asList("25001", "25002", "25003", "25005", "25016", "25020",
            "25035", "25099", "25501", "25502", "25503", "25506", "25702", "25704", "40101", "40102", "40177");
    /** Their seeded favourites include ids whose titles the code does not name. */
    private static final List<String> SEEDED_BY_UNNAMED_IDS = Arrays.asList("25001", "25702", "25704");

    @Test
    public void everyOperatorsFileHoldsItsBalanceCodeAndItsSeededFavourites() {
        for (String network : NETWORKS) {
            AppTestHelper.freshInstall();
            AppTestHelper.setNetwork(network, "Carrier " + network);
            MainActivity activity = AppTestHelper.launch(MainActivity.class).get();

            // Starting the widget's update service makes the app dial its balance request, which
            // nextDialled then captures.
            Robolectric.buildService(WidgetActivity.UpdateService.class).create().startCommand(0, 1);
            // The dial intent's data looks like "tel:*144*79161234567%23". Stripping "tel:" and
            // turning %23 back into '#' gives "*144*79161234567#", the form stored in the
            // operator's codes.
            String balanceCode = nextDialled().substring("tel:".length()).replace("%23", "#");
            boolean found = false;
            for (ContactItem code : ContactsHolder.getInstance().getCarrierUSSDs()) {
                // Every code's first phone is compared, so each code item must hold at least one
                // phone.
                found |= code.getPhones().get(0).equals(balanceCode);
            }
            assertTrue(network + " lacks " + balanceCode, found);

            if (!SEEDED_BY_UNNAMED_IDS.contains(network)) {
                // Each seeded favourite id must give exactly one row in tab 1.
                assertEquals(network, FavouriteData.getInstance().getFavouriteUssdIDs().size(),
                        AppTestHelper.rowNames(AppTestHelper.tabList(activity, 1)).size());
            }
            // Finishing the activity before the next pass keeps the next launch from reusing it.
            activity.finish();
        }
    }
}
