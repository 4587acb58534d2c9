/*
 * Base activity that applies the saved theme and language, and on first launch lets the user pick
 * an operator variant when the SIM's network code matches one of three known codes. onCreate reads
 * preferences, fills the static operator and operatorIsDefined fields and initializes the
 * singletons. It then either shows a selection dialog or goes straight to showTipsInFav. Each
 * dialog item calls a static setter that persists the chosen code, re-initializes
 * NetworkProperties and ContactsHolder, and reseeds the favourites with fixed entries. Dismissing
 * any dialog runs showTipsInFav, which opens TipsActivity only while its stored flag is still
 * true.
 */
package com.nordano.smart.assistant.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.WazaBe.HoloEverywhere.preference.PreferenceManager;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.nordano.smart.assistant.R;
import com.nordano.smart.assistant.fragments.CarrierUssdListFragment;
import com.nordano.smart.assistant.fragments.ContactListFragment;
import com.nordano.smart.assistant.fragments.FavouriteListFragment;
import com.nordano.smart.assistant.singletones.ContactsHolder;
import com.nordano.smart.assistant.singletones.FavouriteData;
import com.nordano.smart.assistant.singletones.NetworkProperties;
import com.nordano.smart.assistant.singletones.SingletonInitManager;
import com.nordano.smart.assistant.utils.DebugLog;

import java.util.Locale;

public abstract class BaseActivity extends SherlockFragmentActivity {

    private static final String TAG = "BaseActivity";

    /**
     * Holds the most recent operator selection dialog; each show*Dialog call overwrites it.
     */
    AlertDialog alert;

    /**
     * Code of the chosen operator variant, loaded in onCreate as "00000" when nothing is stored
     * and overwritten by the static setters; being static, it holds the last value written by any
     * activity.
     */
    public static String operator;

    /**
     * Mirrors the DefineOperator flag; once a setter stores true, later launches skip the
     * selection dialog.
     */
    public static boolean operatorIsDefined = false;

    private static final String PREFS = "SelectOperator";

    private static final String PREFS_OPERATOR = "SelectOperator2";

    /**
     * Static so the static setters can write through them; they stay null until some
     * BaseActivity's onCreate has run, so the setters must not be called before that.
     */
    static SharedPreferences settings;

    static SharedPreferences operatorSettings;

    private boolean showIntroductionInFav;

    /**
     * Counts how many times showTipsInFav launched the tips screen in this process; it is not
     * persisted.
     */
    public static int introductionFavStep = 0;

    String defaultLang;

    private String lang;

    private Locale locale;

    private String theme;

    private String numericNameOfOperatorString;

    private com.WazaBe.HoloEverywhere.preference.SharedPreferences pref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Default preferences for theme and language; getLanguageApp also reads this field, so it
        // must be assigned before that call.
        pref = PreferenceManager.getDefaultSharedPreferences(this);

        theme = pref.getString("pref_theme", "4");

        defaultLang = Locale.getDefault().getLanguage();

        // The locale is applied before the theme and before subclasses inflate views, so resources
        // loaded afterwards use the chosen language.
        getLanguageApp();

        // The stored value must parse as an int; 0 to 4 pick a colour style, and any other number
        // leaves the manifest theme in place. With the default "4", the yellow style is used.
        switch (Integer.parseInt(theme)){
            case 0:
                setTheme(R.style.Theme_BlueTheme);
                break;
            case 1:
                setTheme(R.style.Theme_BrownTheme);
                break;
            case 2:
                setTheme(R.style.Theme_GreenTheme);
                break;
            case 3:
                setTheme(R.style.Theme_RedTheme);
                break;
            case 4:
                setTheme(R.style.Theme_YellowTheme);
                break;
        }

        initActionBar();

        // A missing DefineOperator key reads as false, so a fresh install always takes the
        // first-launch branch below.
        settings = getSharedPreferences(PREFS, MODE_PRIVATE);
        operatorIsDefined = settings.getBoolean("DefineOperator", false);

        operatorSettings = getSharedPreferences(PREFS_OPERATOR, MODE_PRIVATE);
        operator = operatorSettings.getString("Operator", "00000");

        SingletonInitManager.getInstance().init(this);
        DebugLog.d(TAG, "operatorIsDefined: " + operatorIsDefined);

        if (!operatorIsDefined) {

            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("DefineOperator", false);
            editor.commit();

            // Only three network codes lead to a choice dialog, and any other code goes straight
            // to the tips check. The dialogs call showTipsInFav from their dismiss listeners, so
            // the tips open after the choice rather than over it.
            numericNameOfOperatorString = NetworkProperties.getInstance().getNetworkOperator();
            DebugLog.d(TAG, "numericNameOfOperatorString: " + numericNameOfOperatorString);

            if (numericNameOfOperatorString.equals("25007")) {
                showSmartsDialog(BaseActivity.this);

            } else if (numericNameOfOperatorString.equals("25012")) {
                showBaikalWestComDialog(BaseActivity.this);

            } else if (numericNameOfOperatorString.equals("25701")) {
                showVelcomDialog(BaseActivity.this);

            } else {
                showTipsInFav();
            }
        } else {

            showTipsInFav();
        }

    }

    /**
     * Reads pref_lng, falling back to the device language, and makes it both the JVM default
     * locale and the locale of the base context's resources. A fresh Configuration is passed, so
     * only its locale field is set.
     */
    private void getLanguageApp() {

        lang = pref.getString("pref_lng", Locale.getDefault().getLanguage());

        locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = super.onKeyDown(keyCode, event);
        // A long press of the menu key is reported as handled whatever the superclass returned;
        // every other key keeps the superclass result.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()) {
            ret = true;
        }
        return ret;
    }

    private void initActionBar() {
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    /**
     * Launches TipsActivity only while IntroductionFav is unset or true, then stores false, so
     * later calls do nothing unless the flag is set true again. Each launch also resets
     * ContactListFragment's step counter to 0.
     */
    public void showTipsInFav() {
        showIntroductionInFav = settings.getBoolean("IntroductionFav", true);
        DebugLog.i(TAG, "showIntroductionInFav: " + showIntroductionInFav);

        if (showIntroductionInFav) {
            introductionFavStep++;
            ContactListFragment.introductionCallMeBackStep = 0;
            Intent intent = new Intent();
            intent.setClass(this, TipsActivity.class);
            startActivity(intent);

            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("IntroductionFav", false);
            editor.commit();

        }
    }

    /**
     * Offers two variants for the same network. The dialog is not cancelable, so the back key
     * cannot close it without a choice. Choosing an item closes the list dialog, which fires the
     * dismiss listener and moves on to the tips check.
     */
    public void showSmartsDialog(final Activity activity) {
        final CharSequence[] items = {getString(R.string.smarts), getString (R.string.smarts_yaroslavl)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.dialog_title_select_operator));
        builder.setItems(items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {

                // Item 0 stores the plain network code; item 1 stores a six-character variant
                // code.
                switch (item) {
                    case 0:
                        setSmarts(activity);
                        break;
                    case 1:
                        setSmartsYargsm(activity);
                    default:
                        break;
                }
            }
        });
        alert = builder.create();
        alert.show();

        // The listener is set after show(), yet it still catches the dismissal caused by picking
        // an item, since that can only happen after this method returns.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override

            public void onDismiss(DialogInterface dialog) {

                showTipsInFav();
            }
        });
    }

    /**
     * Same flow as the dialog above, for the second known network code; each item calls its
     * matching static setter.
     */
    public void showBaikalWestComDialog(final Activity activity) {
        final CharSequence[] items = {getString(R.string.baikal_west_com), getString(R.string.akos)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.dialog_title_select_operator));
        builder.setItems(items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {

                switch (item) {
                    case 0:
                        setBaikalWestCom(activity);
                        break;
                    case 1:
                        setAkos(activity);
                    default:
                        break;
                }
            }

        });
        alert = builder.create();
        alert.show();

        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override

            public void onDismiss(DialogInterface dialog) {
                showTipsInFav();
            }
        });
    }

    /**
     * Item labels are fixed strings rather than resources, so the locale set in getLanguageApp
     * does not change them. The cancel listener below only logs, and with setCancelable(false) the
     * back key does not trigger it.
     */
    public void showVelcomDialog(final Activity activity) {
        final CharSequence[] items = {"Velcom", "Privet"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.dialog_title_select_operator));
        builder.setItems(items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {

                switch (item) {
                    case 0:
                        setVelcom(activity);
                        break;
                    case 1:
                        setPrivet(activity);
                        break;
                    default:
                        break;
                }
            }
        });
        alert = builder.create();
        alert.show();

        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                DebugLog.d(TAG, "OnCancel");
            }
        });

        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override

            public void onDismiss(DialogInterface dialog) {

                DebugLog.d(TAG, "onDismiss");

                showTipsInFav();
            }
        });

    }

    /**
     * The static setters share one order: persist the operator code and the DefineOperator flag,
     * re-init NetworkProperties and ContactsHolder for the activity, refresh the carrier list,
     * then replace the favourites with fixed defaults and refresh that list. They need settings
     * and operatorSettings from onCreate, and both static fragment adapters must be non-null.
     */
    public static void setSmarts(Activity activity) {

        operator = "25007";
        SharedPreferences.Editor operatorEditor = operatorSettings.edit();
        operatorEditor.putString("Operator", operator);
        operatorEditor.commit();

        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("DefineOperator", true);

        editor.commit();
        operatorIsDefined = true;

        NetworkProperties.getInstance().init(activity);
        ContactsHolder.getInstance().init(activity);
        CarrierUssdListFragment.carrierAdapter.updateData(ContactsHolder.getInstance().getCarrierUSSDs());

        // Clears existing favourites so the defaults below replace the user's list instead of
        // extending it; an already empty list is left as is.
        if (!FavouriteData.getInstance().getFavouriteUssdIDs().isEmpty()) {
            FavouriteData.getInstance().clearContactItems();
        }

        // Favourite IDs are the decimal text of String.hashCode() of a menu title, so an ID may be
        // negative. For example, "ab".hashCode() is 97*31+98 = 3105, giving the ID "3105".
        FavouriteData.addContactItemByID(Integer.toString("Баланс".hashCode()));
        FavouriteListFragment.favouriteAdapter.updateData(ContactsHolder.getInstance().getFavouriteCarrierUSSDList());

    }

    /**
     * Stores a six-character code, so this variant stays distinct from the plain network code
     * stored by the first item; it seeds two favourites instead of one.
     */
    public static void setSmartsYargsm(Activity activity) {

        operator = "250070";
        SharedPreferences.Editor operatorEditor = operatorSettings.edit();
        operatorEditor.putString("Operator", operator);
        operatorEditor.commit();

        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("DefineOperator", true);
        editor.commit();

        operatorIsDefined = true;

        NetworkProperties.getInstance().init(activity);
        ContactsHolder.getInstance().init(activity);

        CarrierUssdListFragment.carrierAdapter.updateData(ContactsHolder.getInstance().getCarrierUSSDs());

        if (!FavouriteData.getInstance().getFavouriteUssdIDs().isEmpty()) {
            FavouriteData.getInstance().clearContactItems();
        }

        FavouriteData.addContactItemByID(Integer.toString("Баланс".hashCode()));
        FavouriteData.addContactItemByID(Integer.toString("Мой номер".hashCode()));
        FavouriteListFragment.favouriteAdapter.updateData(ContactsHolder.getInstance().getFavouriteCarrierUSSDList());

    }

    /**
     * Seeds four favourites, added in the order of the addContactItemByID calls.
     */
    public static void setBaikalWestCom(Activity activity) {

        operator = "25012";
        SharedPreferences.Editor operatorEditor = operatorSettings.edit();
        operatorEditor.putString("Operator", operator);
        operatorEditor.commit();

        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("DefineOperator", true);
        editor.commit();

        operatorIsDefined = true;

        NetworkProperties.getInstance().init(activity);
        ContactsHolder.getInstance().init(activity);

        CarrierUssdListFragment.carrierAdapter.updateData(ContactsHolder.getInstance().getCarrierUSSDs());

        if (!FavouriteData.getInstance().getFavouriteUssdIDs().isEmpty()) {
            FavouriteData.getInstance().clearContactItems();
        }

        FavouriteData.addContactItemByID(Integer.toString("Основное меню".hashCode()));
        FavouriteData.addContactItemByID(Integer.toString("Баланс счета".hashCode()));
        FavouriteData.addContactItemByID(Integer.toString("Меню услуг".hashCode()));
        FavouriteData.addContactItemByID(Integer.toString("Смена языка USSD".hashCode()));
        FavouriteListFragment.favouriteAdapter.updateData(ContactsHolder.getInstance().getFavouriteCarrierUSSDList());

    }

    /**
     * Variant code for the second item of the same network's dialog; three favourites are seeded.
     */
    public static void setAkos(Activity activity) {

        operator = "250120";
        SharedPreferences.Editor operatorEditor = operatorSettings.edit();
        operatorEditor.putString("Operator", operator);
        operatorEditor.commit();

        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("DefineOperator", true);
        editor.commit();

        operatorIsDefined = true;

        NetworkProperties.getInstance().init(activity);
        ContactsHolder.getInstance().init(activity);

        CarrierUssdListFragment.carrierAdapter.updateData(ContactsHolder.getInstance().getCarrierUSSDs());

        if (!FavouriteData.getInstance().getFavouriteUssdIDs().isEmpty()) {
            FavouriteData.getInstance().clearContactItems();
        }

        FavouriteData.addContactItemByID(Integer.toString("Баланс".hashCode()));
        FavouriteData.addContactItemByID(Integer.toString("USSD Портал".hashCode()));
        FavouriteData.addContactItemByID(Integer.toString("Мой номер".hashCode()));
        FavouriteListFragment.favouriteAdapter.updateData(ContactsHolder.getInstance().getFavouriteCarrierUSSDList());


    }

    /**
     * Stores the network code itself, the same value that triggered the dialog in onCreate.
     */
    public static void setVelcom(Activity activity) {

        operator = "25701";
        SharedPreferences.Editor operatorEditor = operatorSettings.edit();
        operatorEditor.putString("Operator", operator);
        operatorEditor.commit();

        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("DefineOperator", true);
        editor.commit();

        operatorIsDefined = true;

        NetworkProperties.getInstance().init(activity);
        ContactsHolder.getInstance().init(activity);

        CarrierUssdListFragment.carrierAdapter.updateData(ContactsHolder.getInstance().getCarrierUSSDs());

        if (!FavouriteData.getInstance().getFavouriteUssdIDs().isEmpty()) {
            FavouriteData.getInstance().clearContactItems();
        }

        FavouriteData.addContactItemByID(Integer.toString("Баланс".hashCode()));
        FavouriteData.addContactItemByID(Integer.toString("Расширенный баланс".hashCode()));
        FavouriteData.addContactItemByID(Integer.toString("Услуги абонента".hashCode()));
        FavouriteData.addContactItemByID(Integer.toString("Мой номер".hashCode()));
        FavouriteListFragment.favouriteAdapter.updateData(ContactsHolder.getInstance().getFavouriteCarrierUSSDList());


    }

    /**
     * Second-item variant of the dialog above; its code is the network code plus a trailing digit,
     * and it seeds four favourites.
     */
    public static void setPrivet(Activity activity) {

        operator = "257012";
        SharedPreferences.Editor operatorEditor = operatorSettings.edit();
        operatorEditor.putString("Operator", operator);
        operatorEditor.commit();

        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("DefineOperator", true);
        editor.commit();

        operatorIsDefined = true;

        NetworkProperties.getInstance().init(activity);
        ContactsHolder.getInstance().init(activity);

        CarrierUssdListFragment.carrierAdapter.updateData(ContactsHolder.getInstance().getCarrierUSSDs());

        if (!FavouriteData.getInstance().getFavouriteUssdIDs().isEmpty()) {
            FavouriteData.getInstance().clearContactItems();
        }

        FavouriteData.addContactItemByID(Integer.toString("Баланс".hashCode()));
        FavouriteData.addContactItemByID(Integer.toString("Пополнение счета картой".hashCode()));
        FavouriteData.addContactItemByID(Integer.toString("Бонус инфо".hashCode()));
        FavouriteData.addContactItemByID(Integer.toString("Мой номер".hashCode()));
        // The favourite list is refreshed from ContactsHolder only after every ID is added, so the
        // adapter gets the full set in one update.
        FavouriteListFragment.favouriteAdapter.updateData(ContactsHolder.getInstance().getFavouriteCarrierUSSDList());

    }
}
