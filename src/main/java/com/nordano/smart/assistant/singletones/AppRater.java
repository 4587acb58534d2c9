/*
 * Counts app launches in private SharedPreferences and decides whether the rating prompt should
 * show. init loads the stored count plus one for this launch, then on reaching seven launches
 * since the last prompt sets showDialog and stores zero; otherwise it clears showDialog and stores
 * the new count. Callers read getShowDialog after init; setShowDialog can override the decision.
 */
package com.nordano.smart.assistant.singletones;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordano.smart.assistant.utils.DebugLog;

public class AppRater {
    private boolean init = false;
    /**
     * Starts true but init overwrites it on its first call.
     */
    private boolean showDialog = true;

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    private long launchesAfterLastPrompt = 0;

    private SharedPreferences preferences;
    private static final String KEY_RATE_APP = "rate_app";
    private static final String KEY_LAUNCHES_COUNT = "launches_count";
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    private static final class SingletonHolder {
        static final AppRater singleton = new AppRater();
    }

    public static AppRater getInstance() {
        return SingletonHolder.singleton;
    }

    public void init(Context context) {
        // Later calls do nothing, so one process counts as one launch.
        if (!init) {
           getPreferences(context);
           updatePreferences(context);
           init = true;
        }
    }

    private void getPreferences(Context context) {
        preferences = context.getSharedPreferences(KEY_RATE_APP, Context.MODE_PRIVATE);
        // The +1 counts the current launch: with nothing stored, the first launch reads 0 and
        // becomes 1.
        launchesAfterLastPrompt = preferences.getLong(KEY_LAUNCHES_COUNT, 0) + 1;
     }

    private void updatePreferences(Context context) {
        SharedPreferences.Editor editor = preferences.edit();
        // Example: stored 6 becomes 7, which meets the limit, so the prompt shows and 0 is stored;
        // the next launch reads 0 and becomes 1.
        if (launchesAfterLastPrompt >= LAUNCHES_UNTIL_PROMPT) {
            showDialog = true;
            launchesAfterLastPrompt = 0;
        } else {
            showDialog = false;
        }
        editor.putLong(KEY_LAUNCHES_COUNT, launchesAfterLastPrompt);
        // commit writes synchronously, so the count is saved before init returns.
        editor.commit();
    }

    public void fieldsToLog() {
        DebugLog.i("launchesAfterLastPrompt", Long.toString(launchesAfterLastPrompt));
        DebugLog.i("showDialog", Boolean.toString(showDialog));
    }

    public boolean getShowDialog() {
        return showDialog;
    }
}
