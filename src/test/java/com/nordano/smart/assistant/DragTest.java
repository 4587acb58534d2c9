/*
 * Drives long-press drags on the favourites list of MainActivity under Robolectric and checks the
 * resulting row order, both on screen and after a relaunch. Each test starts from a fresh install
 * on the network set in setup. drag builds one down, move and up gesture from row offsets and
 * hands each event to touch. touch dispatches the event to the window's decor view and drains the
 * main looper, so the list reacts before the next event arrives. Tests that relaunch MainActivity
 * read the favourites tab again to see whether the new order was saved.
 */
package com.nordano.smart.assistant;

import static com.nordano.smart.assistant.AppTestHelper.rowNames;
import static com.nordano.smart.assistant.AppTestHelper.tabList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.nordano.smart.assistant.activities.MainActivity;
import com.nordano.smart.assistant.dragdrop.DragController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DragTest {
    /**
     * Every touch event is sent to this activity's window; dragWorksWhenASavedFavouriteHasNoRow
     * replaces it so that touch reaches the activity it relaunched.
     */
    private MainActivity activity;
    /**
     * Captured once in setup. Tests that relaunch the activity read tab 1 again instead of reusing
     * this view.
     */
    private ListView favourites;

    @Before
    public void startWithFourFavourites() {
        AppTestHelper.freshInstall();
        AppTestHelper.setNetwork("25002", "MegaFon");
        activity = AppTestHelper.launch(MainActivity.class).get();
        // Tab 1 starts as Баланс, Точное время, Портал 111, Кириллица, the order
        // releasingWithoutMovingKeepsTheOrder asserts.
        favourites = tabList(activity, 1);
    }

    /** Long press on a row, then the finger moves by the given numbers of rows and lifts. */
    private void drag(ListView list, int row, float... rowsMoved) {
        // row is an index among the visible children, so the row must be on screen.
        View child = list.getChildAt(row);
        int[] location = new int[2];
        child.getLocationOnScreen(location);
        // Presses the middle of the row, so fractional offsets are measured from its centre.
        float x = location[0] + child.getWidth() / 2f;
        float y = location[1] + child.getHeight() / 2f;
        // One row of travel is the row height plus one pixel. For example, with 100 px rows and y
        // = 50, an offset of 1.2 moves the finger to 50 + 1.2 × 101 = 171.2, which is 20% into the
        // row after the next.
        int pitch = child.getHeight() + 1;
        // All events share this down time, so the list sees them as a single gesture.
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        // Waiting twice the long-press timeout lets the pending long-press fire, so the drag has
        // started before the first move.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() * 2, TimeUnit.MILLISECONDS);
        // With no offsets the finger lifts where it pressed, which is the case
        // releasingWithoutMovingKeepsTheOrder relies on.
        float lastY = y;
        for (float rows : rowsMoved) {
            lastY = y + rows * pitch;
            touch(down, MotionEvent.ACTION_MOVE, x, lastY);
        }
        touch(down, MotionEvent.ACTION_UP, x, lastY);
        ShadowLooper.idleMainLooper();
    }

    private void touch(long downTime, int action, float x, float y) {
        // The event time is the current uptime, and the meta state is 0.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        // The event goes back to the pool after dispatch and must not be used afterwards.
        event.recycle();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void draggingTheFirstFavouriteBelowTheNextTwoMovesItThird() {
        // Baланс passes Точное время and then Портал 111, so it ends third.
        drag(favourites, 0, 0.2f, 1.2f, 2.2f);

        assertEquals(Arrays.asList("Точное время", "Портал 111", "Баланс", "Кириллица"), rowNames(favourites));
        // The relaunched list must show the same order, so the drop was stored and not only drawn.
        AppTestHelper.resetApp();
        assertEquals(Arrays.asList("Точное время", "Портал 111", "Баланс", "Кириллица"),
                rowNames(tabList(AppTestHelper.launch(MainActivity.class).get(), 1)));
    }

    @Test
    public void draggingUpMovesTheRowAboveTheOnesPassed() {
        // Row 2, Портал 111, moves up past two rows and becomes the first row.
        drag(favourites, 2, -0.2f, -1.2f);
        assertEquals(Arrays.asList("Баланс", "Портал 111", "Точное время", "Кириллица"), rowNames(favourites));
    }

    @Test
    public void releasingWithoutMovingKeepsTheOrder() {
        drag(favourites, 1);
        assertEquals(Arrays.asList("Баланс", "Точное время", "Портал 111", "Кириллица"), rowNames(favourites));
    }

    @Test
    public void aSecondDragInTheSameSessionWorksToo() {
        // After this drag the order is Точное время, Баланс, Портал 111, Кириллица, so row 2 below
        // is Портал 111, which then passes Кириллица.
        drag(favourites, 0, 0.2f, 1.2f);
        drag(favourites, 2, 0.2f, 1.2f);
        assertEquals(Arrays.asList("Точное время", "Баланс", "Кириллица", "Портал 111"), rowNames(favourites));
        // The relaunch keeps static state, so this checks the order the second drag left behind.
        assertEquals(Arrays.asList("Точное время", "Баланс", "Кириллица", "Портал 111"),
                rowNames(tabList(AppTestHelper.launch(MainActivity.class).get(), 1)));
    }

    @Test
    public void dragWorksWhenASavedFavouriteHasNoRow() {
        AppTestHelper.freshInstall();
        AppTestHelper.setNetwork("25704", "life:)");
        activity = AppTestHelper.launch(MainActivity.class).get();
        ListView operator = tabList(activity, 2);
        // Starring Мой номер on tab 2 appends it after Баланс, as FavouritesTabTest also checks.
        // Dragging row 0 down then swaps the two rows.
        operator.getChildAt(rowNames(operator).indexOf("Мой номер")).findViewById(R.id.fav_indicator).performClick();
        ShadowLooper.idleMainLooper();

        drag(tabList(activity, 1), 0, 0.2f, 1.2f);
        assertEquals(Arrays.asList("Мой номер", "Баланс"), rowNames(tabList(activity, 1)));
    }

    @Test
    public void aLongPressOnTheOperatorTabStartsNoDrag() {
        ((ViewPager) activity.findViewById(R.id.tab_pager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        ListView operatorTab = tabList(activity, 2);
        List<String> before = rowNames(operatorTab);

        drag(operatorTab, 0, 0.2f, 1.2f);

        // The pressed row stays visible, the static DragController.isDrop stays false and the
        // order is unchanged. Together these show that no drag began.
        assertEquals(View.VISIBLE, operatorTab.getChildAt(0).getVisibility());
        assertFalse(DragController.isDrop);
        assertEquals(before, rowNames(operatorTab));
    }
}
