/*
 * Exercises the operator tab, tab 2 of MainActivity, and the way RequestExecutor loads an
 * operator's code list. Setup resets static state, sets the network, launches the activity and
 * drains nextDialled, so each test sees only its own dials. tapRow drives the row clicks, and
 * dialogs are reached through ShadowAlertDialog.getLatestAlertDialog. Results are read back as the
 * dialled tel URI, the queued analytics events and the favourites tab. titles calls
 * RequestExecutor directly with an MCC and MNC pair and reads the list the singleton keeps.
 */
package com.nordano.smart.assistant;

import static com.nordano.smart.assistant.AppTestHelper.nextDialled;
import static com.nordano.smart.assistant.AppTestHelper.rowNames;
import static com.nordano.smart.assistant.AppTestHelper.tabList;
import static com.nordano.smart.assistant.AppTestHelper.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ListView;

import com.nordano.smart.assistant.activities.MainActivity;
import com.nordano.smart.assistant.networking.RequestExecutor;
import com.nordano.smart.assistant.networking.json.JsonFromAssets;
import com.nordano.smart.assistant.networking.models.Query;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OperatorTabTest {
    private MainActivity activity;
    private ListView operatorTab;

    @Before
    public void startOnMegafon() {
        AppTestHelper.resetApp();
        AppTestHelper.setNetwork("25002", "MegaFon");
        activity = AppTestHelper.launch(MainActivity.class).get();
        operatorTab = tabList(activity, 2);
        // Discards dials made during launch, so the first nextDialled in a test reflects only that
        // test.
        nextDialled();
    }

    @Test
    public void tappingAFreeCodeDialsItAndQueuesAnAnalyticsEvent() {
        assertEquals(Arrays.asList("Баланс", "Гороскоп", "Кириллица", "Мой номер", "Перевод средств",
                "Портал 111", "Точное время", "SMS-info"), rowNames(operatorTab));

        tapRow(operatorTab, "Баланс");

        assertEquals("tel:*100%23", nextDialled());
        // Index 1 of the dispatched events holds the query event, built from the title, the tab
        // and a count of 1.
        assertEquals("send_query/Баланс/tab_carrier/1", AppTestHelper.dispatchEvents().get(1));
    }

    @Test
    public void aPaidCodeAsksFirst() {
        tapRow(operatorTab, "Гороскоп");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A paid code opens the dialog without dialling.
        assertNull(nextDialled());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The negative button cancels, so nothing is dialled.
        assertNull(nextDialled());

        tapRow(operatorTab, "Гороскоп");
        // Tapping again shows a fresh dialog, and its positive button dials the code.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("tel:*505%23", nextDialled());
    }

    @Test
    public void aCodeWithPlaceholdersIsBuiltFromTheInputFields() {
        tapRow(operatorTab, "Перевод средств");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText first = (EditText) dialog.findViewById(R.id.inputNumber1);
        EditText second = (EditText) dialog.findViewById(R.id.inputNumber2);
        // The hints show which input fills which placeholder.
        assertEquals("номер", first.getHint().toString());
        assertEquals("сумма", second.getHint().toString());
        first.setText("123");
        second.setText("50");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The inputs replace the placeholders in order: 123 first, 50 second.
        assertEquals("tel:*133*123*50%23", nextDialled());
    }

    @Test
    public void theStarAddsAndRemovesAFavourite() {
        ((ViewPager) activity.findViewById(R.id.tab_pager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        // The row is found by its title's index among the visible children.
        View row = operatorTab.getChildAt(rowNames(operatorTab).indexOf("Мой номер"));

        row.findViewById(R.id.fav_indicator).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(rowNames(tabList(activity, 1)).contains("Мой номер"));

        // A second click on the same star removes the favourite again.
        row.findViewById(R.id.fav_indicator).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(rowNames(tabList(activity, 1)).contains("Мой номер"));
    }

    @Test
    public void thePictureShowsTheCodesInformation() {
        View picture = operatorTab.getChildAt(0).findViewById(R.id.contact_picture);
        // The first row's picture uses the yellow question drawable.
        assertEquals(R.drawable.question_yellow, shadowOf(picture.getBackground()).getCreatedFromResId());
        picture.performClick();

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup's first child shows the title, the code and the description on separate lines.
        TextView item = (TextView) ((ViewGroup) popup.getContentView()).getChildAt(0);
        assertEquals("Баланс\n*100#\nОстаток на счёте", item.getText().toString());
    }

    @Test
    public void theFileIsChosenByMccAndMncIncludingTheVariantCodes() {
        // "07" and "070" give different lists, so the variant code picks its own file.
        assertEquals(Arrays.asList("Баланс", "Обещанный платёж"), titles("250", "07"));
        assertEquals(Arrays.asList("Баланс", "Мой номер"), titles("250", "070"));
        // An unknown pair yields the same two titles as the "070" variant.
        assertEquals(Arrays.asList("Баланс", "Мой номер"), titles("999", "99"));
        // A missing asset gives an empty list rather than an exception.
        assertTrue(new JsonFromAssets<Query>().readJson(RequestExecutor.RequestType.GET_QUERY, activity,
                "missing.json").isEmpty());
    }

    private List<String> titles(String mcc, String mnc) {
        // Stores the loaded queries in the singleton; the loop then copies their titles in list
        // order.
        RequestExecutor.getInstance().getQueriesForOperator(activity, RequestExecutor.RequestType.GET_QUERY, mcc, mnc);
        List<String> titles = new ArrayList<String>();
        for (Query query : RequestExecutor.getInstance().getQueryList()) {
            titles.add(query.getTitle());
        }
        return titles;
    }
}
