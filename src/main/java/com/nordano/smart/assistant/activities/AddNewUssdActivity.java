package com.nordano.smart.assistant.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.WazaBe.HoloEverywhere.preference.PreferenceManager;
import com.WazaBe.HoloEverywhere.preference.SharedPreferences;
import com.actionbarsherlock.view.MenuItem;
import com.nordano.smart.assistant.R;
import com.nordano.smart.assistant.fragments.FavouriteListFragment;
import com.nordano.smart.assistant.singletones.CustomUssdData;
import com.nordano.smart.assistant.singletones.FavouriteData;
import com.nordano.smart.assistant.utils.CarrierUssdItem;
import com.nordano.smart.assistant.utils.ContactItem;
import com.nordano.smart.assistant.utils.DebugLog;

import java.util.regex.Pattern;

public class AddNewUssdActivity extends BaseActivity {


    /**
     * Static, so it outlives this activity. It is set true after any save and false when leaving
     * by Up.
     */
    private static boolean notifyEdit = false;

    private RelativeLayout settingBackground;

    Button buttonOk;
    EditText editQueryTitle;
    EditText editQueryBody;

    TextView textQueryTitle;
    TextView textQueryBody;


    private Drawable settingsIcon;

    /**
     * Static edit state filled by initEditViews before the screen opens. A non-null title or body
     * makes initViews prefill the fields, and makes a save replace the entry with idEditUssd
     * instead of adding one.
     */
    static String strTitle;
    static String strBody;
    static String idEditUssd;

    private SharedPreferences preferences;
    private String theme;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_custom_ussd);
        getSupportActionBar().setTitle(R.string.location_new_ussd);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        settingsIcon = getResources().getDrawable(R.drawable.settings);
        settingsIcon.setLevel(1);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        theme = preferences.getString("pref_theme", "4");

        initViews();
        initListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the static edit state when the screen closes, so it does not carry over into the
        // next opening of this screen. A screen that is only paused keeps it for its save.
        if (isFinishing()) {
            strTitle = null;
            strBody = null;
            idEditUssd = null;
        }
    }



    /**
     * Init views for editing USSD list
     */
    public static void initEditViews(ContactItem item, boolean editing) {
        // With editing false the screen opens empty, in add mode. The first phone is taken as the USSD
        // body, so getPhones must not be empty when editing is true.
        if (editing) {
            strTitle = item.getName();
            strBody = item.getPhones().get(0);
            idEditUssd = item.getID();
        } else {
            strTitle = null;
            strBody = null;
            idEditUssd = null;
        }

    }


    private void initViews() {
        buttonOk = (Button) findViewById(R.id.add_ussd);
        if (theme.equals("1")) {
            settingBackground = (RelativeLayout) findViewById(R.id.custom_ussd_screen);
            settingBackground.setBackgroundColor(getResources().getColor(R.color.app_background_light_brown));
            textQueryTitle = (TextView) findViewById(R.id.textQueryTitle);
            textQueryTitle.setTextColor(getResources().getColor(R.color.brown));
            textQueryBody = (TextView) findViewById(R.id.textQueryBody);
            textQueryBody.setTextColor(getResources().getColor(R.color.brown));
            buttonOk.setTextColor(getResources().getColor(R.color.brown));
        }
        editQueryTitle = (EditText) findViewById(R.id.editQueryTitle);
        editQueryBody = (EditText) findViewById(R.id.editQueryBody);
        editQueryTitle.setOnEditorActionListener(new EmptyTextListener(editQueryTitle));
        editQueryBody.setOnEditorActionListener(new EmptyTextListener(editQueryBody));
        // A changed body may be valid again, so OK is enabled; the click handler checks it.
        editQueryBody.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                buttonOk.setEnabled(true);
            }

            public void afterTextChanged(Editable s) {
            }
        });
        if (strTitle != null || strBody != null) {
            editQueryTitle.setText(strTitle);
            editQueryBody.setText(strBody);
        }
    }


    View.OnClickListener oclBtnOk;

    private void initListeners() {
        // Creating OnClickListener for add USSD
        oclBtnOk = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ussdTitle = editQueryTitle.getText().toString();
                String ussdBody = editQueryBody.getText().toString();
                DebugLog.e("ussdBody", "ussdBody = " + ussdBody);

                // The body must be one * or #, then 1 to 16 digits or *, then #. "*100#" passes,
                // while "*100" and "100#" fail.
                if (!ussdBody.equals("") && Pattern.matches("^[[*][#]]{1}+[[0-9][*]]{1,16}[#]$",
                        ussdBody)) {
                    if (strTitle == null && strBody == null) {
                        // A new entry takes the time it is saved as its id, so two entries with
                        // the same title stay apart, and is added to both the custom list and
                        // favourites.
                        CarrierUssdItem ussdContact = new CarrierUssdItem(Long.toString(System.currentTimeMillis()),
                                ussdTitle,
                                true, ussdBody,
                                getResources().getString(R.string.text_custom_query), false);

                        // Switch on flag of renewal an USSD list view
                        setNotifiesAboutEditing(true);

                        // Add current USSD item to common USSD list
                        CustomUssdData.getInstance().addUssdItem(ussdContact);

                        // Add current USSD item to favourite list
                        FavouriteData.getInstance().addContactItem(ussdContact);
                    } else {
                        // Keeps the id from initEditViews so the edited entry replaces the stored
                        // one.
                        CarrierUssdItem ussdContact = new CarrierUssdItem(idEditUssd, ussdTitle,
                                true, ussdBody,
                                getResources().getString(R.string.text_custom_query), false);

                        // Switch on flag of renewal an USSD list view
                        setNotifiesAboutEditing(true);

                        // Edit current USSD item in common USSD list
                        CustomUssdData.getInstance().editContactItem(ussdContact);

                        // Check if favourite list contains edit USSD item
                        if (FavouriteData.getInstance().equalsIdContactItem(ussdContact)) {
                            // Edit USSD item in favourites list
                            FavouriteData.getInstance().removeContactItem(ussdContact);
                            // Removal and re-adding happen only when favourites already hold this
                            // id, so an edit never creates a new favourite.
                            FavouriteData.getInstance().addContactItem(ussdContact);
                        }
                        idEditUssd = null;
                        strBody = null;
                        strTitle = null;
                    }
                    FavouriteListFragment.favFragmentIsVisible = true;
                    finish();
                } else {
                    editQueryBody.setError(getResources().getString(R.string.error_message_incorrect));
                }
            }
        };
        buttonOk.setOnClickListener(oclBtnOk);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Switch off flag for USSD renewal
            setNotifiesAboutEditing(false);
            FavouriteListFragment.favFragmentIsVisible = true;
            finish();
            break;
        }
        return true;
    }

    public static boolean getNotifiesAboutEditing() {
        return notifyEdit;
    }

    public static void setNotifiesAboutEditing(boolean notifyEdit) {
        AddNewUssdActivity.notifyEdit = notifyEdit;
    }

    View.OnKeyListener keyListener;

    /**
     * Edit text listener that checks for empty and malformed input
     *
     */
    private class EmptyTextListener implements TextView.OnEditorActionListener {
        private EditText et;

        public EmptyTextListener(EditText et) {
            this.et = et;
        }

        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // Validation runs only on the keyboard's Next or Done action.
            if (actionId == EditorInfo.IME_ACTION_NEXT ||
                    actionId == EditorInfo.IME_ACTION_DONE) {
                if (et.getText().toString().equals("")) {
                    et.setError(getResources().getString(R.string.error_message_empty));
                }
                // Only the body field toggles the OK button, and an edit of the body enables it
                // again. The click handler checks the pattern again either way.
                if (et.getId() == R.id.editQueryBody) {
                    if (!Pattern.matches("^[[#][*]]{1}+[[0-9][*]]{1,16}[#]$",
                            et.getText())) {
                        et.setError(getResources().getString(R.string.error_message_incorrect));
                        buttonOk.setEnabled(false);
                    } else {
                        buttonOk.setEnabled(true);
                    }
                }
            }
            // Returning false leaves the action unconsumed, so the keyboard still moves focus or
            // closes.
            return false;
        }

    }

}
