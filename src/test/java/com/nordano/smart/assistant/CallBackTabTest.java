/*
 * Robolectric tests of the call-me-back tab, backed by a phone-book provider installed under the
 * contacts authority. The provider's rows flow through the app's contact loader, its sorting and
 * the tab's adapter. Tapping a row then dials the operator's request, shows a toast explaining why
 * none can be made, or asks which number to use. Search, letter headers and the comparator are
 * checked on the same data.
 */
package com.nordano.smart.assistant;

import static com.nordano.smart.assistant.AppTestHelper.nextDialled;
import static com.nordano.smart.assistant.AppTestHelper.rowNames;
import static com.nordano.smart.assistant.AppTestHelper.tabList;
import static com.nordano.smart.assistant.AppTestHelper.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nordano.smart.assistant.activities.MainActivity;
import com.nordano.smart.assistant.utils.ContactItem;
import com.nordano.smart.assistant.utils.MenuItemSearchAction;
import com.nordano.smart.assistant.utils.RuEnContactComparator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallBackTabTest {
    /**
     * The loaded and sorted tab order: Cyrillic names first, then Latin ones.
     */
    private static final List<String> ALL = Arrays.asList("Анна", "Антон", "Борис", "Alice", "Bob");

    /** The phone book: one row per number. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Rows are positional and must match the projection the contact loader asks for: contact
         * id, display name, number. The two rows with id 5 merge into one contact, Bob, holding
         * two numbers.
         */
        private static final Object[][] NUMBERS = { { "1", "Анна", "+7 916 123-45-67" },
                { "2", "Антон", "8 (903) 111-22-33" }, { "3", "Борис", "+79260000000" }, { "4", "Alice", "abc" },
                { "5", "Bob", "+7 999 000 11 22" }, { "5", "Bob", "+7 999 000 33 44" } };

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Every query returns all rows, whatever the URI, selection or order, using the caller's
         * column names.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] number : NUMBERS) {
                cursor.addRow(number);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The provider is read-only; any write fails.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }
    }

    private MainActivity activity;

    @Before
    public void fillThePhoneBook() {
        AppTestHelper.freshInstall();
        // Registering under ContactsContract.AUTHORITY routes the app's phone-number queries to
        // PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    /**
     * Each call launches a new activity and replaces the field, so later taps must use the list
     * this returns.
     */
    private ListView start(String network) {
        AppTestHelper.setNetwork(network, "Carrier");
        activity = AppTestHelper.launch(MainActivity.class).get();
        ((ViewPager) activity.findViewById(R.id.tab_pager)).setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        // Draining the intents started at launch leaves only the dial caused by a later tap.
        nextDialled();
        return tabList(activity, 0);
    }

    @Test
    public void tappingAContactSendsTheOperatorsCallMeBackRequest() {
        ListView contacts = start("25002");
        assertEquals(ALL, rowNames(contacts));

        tapRow(contacts, "Анна");

        // For the row "+7 916 123-45-67", the operator's request must carry the number as
        // 79161234567 followed by an encoded '#'.
        assertEquals("tel:*144*79161234567%23", nextDialled());
        // The call-me-back query must be the second event dispatched.
        assertEquals("send_query/call_me_back/tab_call_back/1", AppTestHelper.dispatchEvents().get(1));
    }

    @Test
    public void searchFiltersByNameAndBackRestoresTheList() {
        ListView contacts = start("25002");
        android.view.Menu menu = AppTestHelper.optionsMenu(activity);
        // Menu item 1 is visible at first. Clicking item 4 must hide it and show item 2, the
        // search field.
        assertTrue(menu.getItem(1).isVisible());
        shadowOf(activity).clickMenuItem(4);
        assertFalse(menu.getItem(1).isVisible());
        assertTrue(menu.getItem(2).isVisible());
        assertEquals(ALL, rowNames(contacts));

        // Setting text fires the search field's watcher, which filters by lower-cased name under
        // the default locale and refreshes the list.
        MenuItemSearchAction.searchField.setText("ан");
        assertEquals(Arrays.asList("Анна", "Антон"), rowNames(contacts));
        MenuItemSearchAction.searchField.setText("анн");
        assertEquals(Collections.singletonList("Анна"), rowNames(contacts));
        // Latin "an" matches none of the names, so the list must be empty.
        MenuItemSearchAction.searchField.setText("an");
        assertEquals(Collections.emptyList(), rowNames(contacts));

        // Back must restore the full list and swap the two menu items back.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ALL, rowNames(contacts));
        assertTrue(menu.getItem(1).isVisible());
        assertFalse(menu.getItem(2).isVisible());
    }

    @Test
    public void aRequestThatCantBeMadeShowsWhyAndDialsNothing() {
        // Under this network code neither Анна nor Alice can get a request; each gets the
        // unknown-provider toast, and nothing is dialled.
        tapRow(start("25503"), "Анна");
        assertEquals(activity.getString(R.string.unknown_provider), ShadowToast.getTextOfLatestToast());
        assertNull(nextDialled());

        tapRow(tabList(activity, 0), "Alice");
        assertEquals(activity.getString(R.string.unknown_provider), ShadowToast.getTextOfLatestToast());

        // Under another network code, Alice, whose number is "abc", gets the waiting-for-call
        // warning and nothing is dialled.
        tapRow(start("25001"), "Alice");
        assertEquals(activity.getString(R.string.warning_in_waiting_for_call), ShadowToast.getTextOfLatestToast());
        assertNull(nextDialled());

        // An empty network code means no network, which gives the no-provider toast.
        tapRow(start(""), "Анна");
        assertEquals(activity.getString(R.string.no_provider), ShadowToast.getTextOfLatestToast());
        assertNull(nextDialled());
    }

    @Test
    public void aContactWithTwoNumbersAsksWhichOne() {
        // Bob has two numbers, so tapping him must open a choice dialog and dial nothing yet.
        tapRow(start("25001"), "Bob");
        assertNull(nextDialled());

        // Item 1 is Bob's second number, "+7 999 000 33 44".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        assertEquals("tel:*110*79990003344%23", nextDialled());
    }

    @Test
    public void theFirstContactOfEachLetterHasItsHeader() {
        ListView contacts = start("25002");
        List<String> headers = new ArrayList<String>();
        for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
            TextView header = (TextView) contacts.getAdapter().getView(i, null, contacts).findViewById(R.id.header);
            // A hidden header is recorded as an empty string, so the list lines up with the rows.
            headers.add(header.getVisibility() == View.VISIBLE ? header.getText().toString() : "");
        }
        // Антон shares Анна's letter, so only Анна's row shows it. Cyrillic А and Latin A count as
        // different letters.
        assertEquals(Arrays.asList("А", "", "Б", "A", "B"), headers);
    }

    @Test
    public void cyrillicNamesComeBeforeLatinOnesIgnoringCase() {
        List<ContactItem> items = new ArrayList<ContactItem>();
        // Mixed case in both alphabets shows that case decides nothing and the alphabet comes
        // first.
        for (String name : new String[] { "bob", "Alice", "борис", "Анна" }) {
            items.add(new ContactItem(name, name, true, "1", "phone_book_contact", false));
        }
        Collections.sort(items, new RuEnContactComparator());
        List<String> names = new ArrayList<String>();
        for (ContactItem item : items) {
            names.add(item.getName());
        }
        assertEquals(Arrays.asList("Анна", "борис", "Alice", "bob"), names);
    }
}
