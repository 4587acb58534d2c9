/*
 * Robolectric tests of user-defined codes: adding them through the add screen, input checks,
 * editing and deleting them through a favourites row's settings popup, and keeping them after a
 * relaunch. Each test starts from a fresh install on one network with the main activity launched.
 * The favourites list is reloaded by cycling the activity through its lifecycle before rows are
 * read.
 */
package com.nordano.smart.assistant;

import static com.nordano.smart.assistant.AppTestHelper.rowNames;
import static com.nordano.smart.assistant.AppTestHelper.tabList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.nordano.smart.assistant.activities.AddNewUssdActivity;
import com.nordano.smart.assistant.activities.MainActivity;
import com.nordano.smart.assistant.singletones.CustomUssdData;
import com.nordano.smart.assistant.singletones.FavouriteData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CustomCodesTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        AppTestHelper.freshInstall();
        AppTestHelper.setNetwork("25002", "MegaFon");
        controller = AppTestHelper.launch(MainActivity.class);
        activity = controller.get();
    }

    /**
     * Fills title and code, then presses the add button, so a valid pair saves and closes the
     * screen.
     */
    private void save(AddNewUssdActivity screen, String title, String code) {
        ((EditText) screen.findViewById(R.id.editQueryTitle)).setText(title);
        ((EditText) screen.findViewById(R.id.editQueryBody)).setText(code);
        screen.findViewById(R.id.add_ussd).performClick();
    }

    private ListView backToFavourites() {
        // Stopping and restarting the activity makes it rebuild the favourites tab, so a
        // just-saved code appears in the list returned by tabList.
        controller.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        return tabList(activity, 1);
    }

    private AddNewUssdActivity addMine() {
        // Menu item 1 opens the add screen; its intent is taken from the queue of started
        // activities.
        shadowOf(activity).clickMenuItem(1);
        AddNewUssdActivity screen = AppTestHelper.next(AddNewUssdActivity.class);
        save(screen, "Мой код", "*100*5#");
        return screen;
    }

    /** Taps the settings icon of the row and then the popup's item (0 edit, 1 delete). */
    private void settingsItem(ListView favourites, String name, int item) {
        // Uses the row's position as the child index, so the row must be laid out as a child of
        // the list.
        favourites.getChildAt(rowNames(favourites).indexOf(name)).findViewById(R.id.fav_indicator).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(item).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aNewCodeIsSavedToFavouritesAndKept() {
        // A valid save must finish the add screen.
        AddNewUssdActivity screen = addMine();
        assertTrue(screen.isFinishing());

        ListView favourites = backToFavourites();
        // The new code must come after the four seeded favourites.
        assertEquals(Arrays.asList("Баланс", "Точное время", "Портал 111", "Кириллица", "Мой код"),
                rowNames(favourites));
        // A user-made row must show the yellow settings icon, built from the settings_yellow
        // resource.
        CheckBox icon = (CheckBox) favourites.getChildAt(4).findViewById(R.id.fav_indicator);
        assertEquals(R.drawable.settings_yellow, shadowOf(icon.getButtonDrawable()).getCreatedFromResId());

        // resetApp keeps the saved files and preferences, so the relaunch must read the code back
        // from storage.
        AppTestHelper.resetApp();
        assertEquals("Мой код", rowNames(tabList(AppTestHelper.launch(MainActivity.class).get(), 1)).get(4));
        assertEquals("*100*5#", CustomUssdData.getInstance().getUssds().get(0).getPhones().get(0));
    }

    @Test
    public void anEmptyOrMalformedCodeIsRefused() {
        shadowOf(activity).clickMenuItem(1);
        AddNewUssdActivity screen = AppTestHelper.next(AddNewUssdActivity.class);
        EditText body = (EditText) screen.findViewById(R.id.editQueryBody);
        // Done on an empty code must set the incorrect-code error and disable the add button; Next
        // on an empty title must set the empty-title error.
        body.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(screen.getString(R.string.error_message_incorrect), body.getError().toString());
        assertFalse(screen.findViewById(R.id.add_ussd).isEnabled());
        ((EditText) screen.findViewById(R.id.editQueryTitle)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals(screen.getString(R.string.error_message_empty),
                ((EditText) screen.findViewById(R.id.editQueryTitle)).getError().toString());

        // "*100" must be refused: the error stays, the screen stays open and nothing is saved.
        save(screen, "Мой код", "*100");
        assertEquals(screen.getString(R.string.error_message_incorrect), body.getError().toString());
        assertFalse(screen.isFinishing());
        assertTrue(CustomUssdData.getInstance().getUssds().isEmpty());

        // corrected without pressing Done again, OK can be pressed
        body.setText("*100#");
        assertTrue(screen.findViewById(R.id.add_ussd).isEnabled());
    }

    @Test
    public void upClosesTheAddScreenWithoutSaving() {
        shadowOf(activity).clickMenuItem(1);
        AddNewUssdActivity screen = AppTestHelper.next(AddNewUssdActivity.class);
        ((EditText) screen.findViewById(R.id.editQueryBody)).setText("*100*5#");
        // Home must finish the screen without saving the typed code.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
        assertTrue(CustomUssdData.getInstance().getUssds().isEmpty());
    }

    @Test
    public void editingKeepsTheIdAndReplacesTheCodeAfterAPause() {
        addMine();
        String mine = CustomUssdData.getInstance().getUssds().get(0).getID();
        // Popup item 0 starts the edit screen with an intent taken from the queue.
        settingsItem(backToFavourites(), "Мой код", 0);
        // A pause and resume before checking shows the fields keep the stored code.
        AddNewUssdActivity screen = Robolectric.buildActivity(AddNewUssdActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().pause().resume().get();
        assertEquals("*100*5#", ((EditText) screen.findViewById(R.id.editQueryBody)).getText().toString());

        save(screen, "Мой код 2", "*100*6#");

        // Saving an edit must replace the one stored code in place, keeping its id and its
        // favourites entry.
        assertEquals(1, CustomUssdData.getInstance().getUssds().size());
        assertEquals(mine, CustomUssdData.getInstance().getUssds().get(0).getID());
        assertEquals("*100*6#", CustomUssdData.getInstance().getUssds().get(0).getPhones().get(0));
        assertTrue(FavouriteData.getInstance().contactItemExists(mine));
        assertTrue(rowNames(backToFavourites()).contains("Мой код 2"));
    }

    @Test
    public void deletingAsksAndRemovesTheCodeForGood() {
        addMine();
        String mine = CustomUssdData.getInstance().getUssds().get(0).getID();
        settingsItem(backToFavourites(), "Мой код", 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button must leave the code in favourites.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(FavouriteData.getInstance().contactItemExists(mine));

        settingsItem(tabList(activity, 1), "Мой код", 1);
        // The positive button deletes the code. Idling the looper for a second runs the delayed
        // work before the list is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertFalse(rowNames(tabList(activity, 1)).contains("Мой код"));
        assertTrue(CustomUssdData.getInstance().getUssds().isEmpty());
        assertFalse(FavouriteData.getInstance().contactItemExists(mine));
        // After a relaunch the deleted code must still be absent.
        AppTestHelper.resetApp();
        assertFalse(rowNames(tabList(AppTestHelper.launch(MainActivity.class).get(), 1)).contains("Мой код"));
    }
}
