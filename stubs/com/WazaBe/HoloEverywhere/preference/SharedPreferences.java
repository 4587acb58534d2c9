/*
 * Stand-in for HoloEverywhere's SharedPreferences, which no registry serves: the framework's
 * SharedPreferences under HoloEverywhere's name.
 */
package com.WazaBe.HoloEverywhere.preference;

public interface SharedPreferences extends android.content.SharedPreferences {
}
