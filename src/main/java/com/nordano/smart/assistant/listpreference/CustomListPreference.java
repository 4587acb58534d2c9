/*
 * Shows a theme picker dialog in place of the usual ListPreference list. Each row has a label, a
 * radio button and colored preview blocks. Tapping a row or its button stores that entry's value
 * under "pref_theme", closes the dialog and starts the app's launch intent. The constructor caches
 * entries, the editor and that intent. onPrepareDialogBuilder reads entryValues, checks both
 * arrays and installs the inner adapter. The adapter shares rButtonList and check with its rows:
 * getView reloads check from the stored preference, and every built row's button is kept in the
 * list so a tap can set one checked and clear the others.
 */
package com.nordano.smart.assistant.listpreference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nordano.smart.assistant.R;
import com.nordano.smart.assistant.activities.SettingsActivity;

import java.util.ArrayList;

public class CustomListPreference extends ListPreference
{
    /**
     * Read once in the constructor from the XML entries; its length sets the row count of every
     * dialog.
     */
    CharSequence[] entries;
    /**
     * Read again each time the dialog is built, and must then match entries in length.
     */
    CharSequence[] entryValues;
    CharSequence summary;
    Context mContext;
    CustomListPreferenceAdapter customListPreferenceAdapter = null;
    SharedPreferences fontsizesetting;
    
    private LayoutInflater mInflater;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Launch intent of this app's own package, started after a theme is saved.
     */
    Intent intent;
    /**
     * Stored theme value, reloaded in every getView; a row whose entry value matches it, ignoring
     * case, starts checked.
     */
    String check;
    /**
     * Buttons of the rows built for the open dialog, shared between the adapter and every row's
     * click listener.
     */
    ArrayList<RadioButton> rButtonList;

    public CustomListPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.rButtonList = new ArrayList<RadioButton>();
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        this.editor = prefs.edit();
        entries = getEntries();
        intent = getContext().getPackageManager()
                .getLaunchIntentForPackage(getContext().getPackageName());
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
    {   
        // Cancel hands the open dialog to onDismiss. The positive button is removed, so choosing a
        // row is the only way to change the value.
        builder.setNegativeButton(mContext.getResources().getString(R.string.item_cancel), 
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDismiss(getDialog());
                    }
                });
        builder.setPositiveButton(null, null);
        entryValues = getEntryValues();
        // Rows index both arrays by the same position, so a missing array or a length mismatch
        // stops the dialog before any row is built.
        if (entries == null || entryValues == null || entries.length != entryValues.length )
        {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an entryValues array which are both the same length");
        }
        // A new adapter per dialog also empties rButtonList through its constructor.
        customListPreferenceAdapter = new CustomListPreferenceAdapter(mContext);
        // Taps are handled by each row's own click listener set in getView, so this listener has
        // no work to do.
        builder.setAdapter(customListPreferenceAdapter, new DialogInterface.OnClickListener() {
                    
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                
            }
        });
    }

    private class CustomListPreferenceAdapter extends BaseAdapter
    {
        public CustomListPreferenceAdapter(Context context)
        {
            // Each dialog starts with no rows, so buttons of an earlier dialog are not checked.
            rButtonList.clear();
        }

        @Override
        public int getCount()
        {
            // One row per entry, using the entries read in the constructor.
            return entries.length;
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the index itself, not the entry text.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }
        
        /**
         * Binds one inflated row to its position and attaches its button's listener.
         */
        class CustomHolder {
            private TextView text = null;
            private RadioButton rButton = null;
            
            CustomHolder(View row,  final int position) {
                text=(TextView)row.findViewById(R.id.custom_list_view_row_text_view);
                text.setText(entries[position]);
                rButton=(RadioButton)row.findViewById(R.id.custom_list_view_row_radio_button);
                // The button's id becomes its position; both listeners use it to find the entry
                // value, and the row click loop uses it to pick the button to check.
                rButton.setId(position);
                // Runs before the listener below is attached, so marking the stored theme as
                // checked does not save it again or relaunch.
                if(entryValues[position].toString().equalsIgnoreCase(check)){
                    rButton.setChecked(true);
                }
                // Colors the preview blocks for positions 1 to 4 only; position 1 also colors two
                // more blocks, and positions 0 and above 4 keep the layout's colors.
                switch(position){
                    case 1:
                        View cube = row.findViewById(R.id.bk);
                        cube.setBackgroundColor(Color.rgb(30, 15, 0));
                        cube = row.findViewById(R.id.ant);
                        cube.setBackgroundColor(Color.rgb(85, 74, 63));
                        cube = row.findViewById(R.id.antfood);
                        cube.setBackgroundColor(Color.rgb(164, 151, 145));
                        cube = row.findViewById(R.id.food);
                        cube.setBackgroundColor(Color.rgb(225, 220, 200));
                        cube = row.findViewById(R.id.baseH);
                        cube.setBackgroundColor(Color.rgb(83, 73, 62));
                        break;
                    case 2:
                        cube = row.findViewById(R.id.bk);
                        cube.setBackgroundColor(Color.rgb(105, 145, 59));
                        cube = row.findViewById(R.id.ant);
                        cube.setBackgroundColor(Color.rgb(101, 130 ,68));
                        cube = row.findViewById(R.id.antfood);
                        cube.setBackgroundColor(Color.rgb(173, 198, 135));
                        break;
                    case 3:
                        cube = row.findViewById(R.id.bk);
                        cube.setBackgroundColor(Color.rgb(178, 0, 0));
                        cube = row.findViewById(R.id.ant);
                        cube.setBackgroundColor(Color.rgb(224, 80, 72));
                        cube = row.findViewById(R.id.antfood);
                        cube.setBackgroundColor(Color.rgb(237, 142, 120));
                        break;
                    case 4:
                        cube = row.findViewById(R.id.bk);
                        cube.setBackgroundColor(Color.rgb(255, 242, 0));
                        cube = row.findViewById(R.id.ant);
                        cube.setBackgroundColor(Color.rgb(255, 246, 72));
                        cube = row.findViewById(R.id.antfood);
                        cube.setBackgroundColor(Color.rgb(212, 205, 15));
                        break;
                }
                
                // Every row of this dialog is kept here so a click can uncheck the other rows.
                rButtonList.add(rButton);
                rButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only a change to checked saves; for example, tapping the button of the
                        // third row stores entryValues[2].
                        if(isChecked){
                            int index = buttonView.getId();
                            String clickedItemValue = entryValues[index].toString();
                            editor.putString("pref_theme", clickedItemValue);
                            // commit writes synchronously, so the value is stored before the
                            // launch intent is started.
                            editor.commit();
                            getDialog().dismiss();
                            // CLEAR_TOP removes activities above the launch activity in the task,
                            // and the static flag on SettingsActivity is set before the start.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            SettingsActivity.notifyChangeLanguage = true;
                            mContext.startActivity(intent);
                        }
                    }
                });
            }
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
           
            // Reloaded for every row, so rows show the stored value; "4" is used when nothing is
            // stored.
            check = prefs.getString("pref_theme", "4");
            
            // A row built for another position is dropped with its button, so a row is only
            // reused for the position it was built for.
            if(row!=null && ((CustomHolder)row.getTag()).rButton.getId() != position) {
                rButtonList.remove(((CustomHolder)row.getTag()).rButton);
                row=null;
            }
            if(row==null) {
                row=mInflater.inflate(R.layout.screen_themes, parent, false);
                CustomHolder holder=new CustomHolder(row, position);
                row.setTag(holder);
                // Makes the whole row take taps, not only its radio button.
                row.setClickable(true);
                row.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // Checks only the tapped row's button and unchecks the rest, matching rows
                        // by the id set to their position. The buttons' listeners are taken off
                        // first, so the save and restart below run once.
                        for(RadioButton rb : rButtonList) {
                            rb.setOnCheckedChangeListener(null);
                            if(rb.getId() == position) {
                                rb.setChecked(true);
                            } else {
                                rb.setChecked(false);
                            }
                        }
                        // Same save, dismiss and relaunch steps as the button's listener, for taps
                        // on the row outside the button.
                        String clickedItemValue = entryValues[position].toString();
                        editor.putString("pref_theme", clickedItemValue);
                        editor.commit();
                        getDialog().dismiss();
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        SettingsActivity.notifyChangeLanguage = true;
                        mContext.startActivity(intent);
                    }
                });
            }
            return(row);
        }
    }

    /**
     * This override and the two below only pass through to ListPreference and change nothing.
     */
    @Override
    public CharSequence getEntry() {
        return super.getEntry();
    }

    @Override
    public void setSummary(CharSequence summary) {
        super.setSummary(summary);
    }

    @Override
    public void setOnPreferenceChangeListener(OnPreferenceChangeListener onPreferenceChangeListener) {
        super.setOnPreferenceChangeListener(onPreferenceChangeListener);
    }
}
