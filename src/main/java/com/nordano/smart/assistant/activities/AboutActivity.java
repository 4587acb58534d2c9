/*
 * An about screen that applies the saved language and theme, shows the version text and a block of
 * links, and opens a website when the logo is tapped. onCreate reads preferences first, applies
 * the locale before the layout is inflated, then sets up the views and the in-app billing manager.
 * The billing services follow the activity lifecycle: they are registered in onStart, unregistered
 * in onStop and unbound in onDestroy.
 */
package com.nordano.smart.assistant.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.WazaBe.HoloEverywhere.preference.PreferenceManager;
import com.WazaBe.HoloEverywhere.preference.SharedPreferences;
import com.actionbarsherlock.view.MenuItem;
import com.nordano.smart.assistant.R;
import com.nordano.smart.assistant.singletones.InAppBillingManager;

import java.util.Locale;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private ScrollView settingBackground;
    ImageView logo;
    TextView headerSocialNetworks;
    TextView headerDonate;
    TextView versionText;
    TextView copyrightText;
    TextView links;

    private SharedPreferences preferences;
    private String theme;
    
    private String lang;
    private Locale locale;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to "4"; initViews recolours anything only when the value is "1".
        theme = preferences.getString("pref_theme", "4");
        // Runs before setContentView so that strings in the inflated layout come from resources
        // already switched to the chosen locale.
        getLanguageApp();
        setContentView(R.layout.screen_about);           
        getSupportActionBar().setTitle(R.string.location_about);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        // Init in app billing service
        InAppBillingManager.initialise();
        // initialise is called before getInstance is used, and every later lifecycle hook reaches
        // the same instance.
        InAppBillingManager.getInstance().createInAppBillingService(this);
    }


    /**
     * Falls back to the device language when "pref_lng" is unset, then sets the process default
     * locale and pushes a configuration carrying only that locale into the base context resources.
     */
    public void getLanguageApp(){        
        lang = preferences.getString("pref_lng",  Locale.getDefault().getLanguage());
        locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, 
         getBaseContext().getResources().getDisplayMetrics());
    }


    private void initViews() {
        versionText = (TextView) findViewById(R.id.version_text);        
        if (theme.equals("1")) {
            settingBackground = (ScrollView) findViewById(R.id.about_screen);
            settingBackground.setBackgroundColor(getResources().getColor(R.color.app_background_light_brown));
            versionText.setTextColor(getResources().getColor(R.color.brown));
            copyrightText = (TextView) findViewById(R.id.copyright_text);
            copyrightText.setTextColor(getResources().getColor(R.color.brown));
        }        

        logo = (ImageView) findViewById(R.id.nordano_logo);
        logo.setOnClickListener(this);

        // The version suffix is a fixed literal, not read from the package.
        versionText.setText(getString(R.string.screen_about_version) + " 1.8.1");
        links = (TextView) findViewById(R.id.links_about_us);
        // Without this movement method, links in the text would not respond to taps.
        links.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.nordano_logo: {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            i.setData(Uri.parse("http://www.devstudio.example/"));
            startActivity(i);
            break;
        }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Register services
        InAppBillingManager.getInstance().registerServices();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregister services
        InAppBillingManager.getInstance().unregisterServices();
    }

    @Override
    protected void onDestroy() {
        // Unbind services
        InAppBillingManager.getInstance().unbindServices();
        // Billing is unbound before the superclass tears the activity down.
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        }
        // Returns true for every item, so unhandled items are also reported as consumed.
        return true;
    }

}
