/*
 * Holds the keyboard's setup screen. One button opens the system's input-method settings, where
 * the keyboard is turned on, and another opens the picker that switches to it. Two switches write
 * the boolean preferences "suggestion" and "sound" to the default SharedPreferences, the same
 * store the keyboard service reads. The screen keeps no state of its own, and each switch writes
 * on every change.
 */
package com.bribevio.afghankeyboard;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;
import android.widget.Switch;

import com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R;

/**
 * The app's screen: the steps to turn the keyboard on, and the settings that the keyboard reads.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.enable_keyboard).setOnClickListener(v ->
                startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS)));
        findViewById(R.id.choose_keyboard).setOnClickListener(v ->
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showInputMethodPicker());
        // Uses the default preference file so that the keys written here are the ones the service
        // reads.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        bindSwitch(prefs, R.id.suggestion_switch, "suggestion");
        bindSwitch(prefs, R.id.sound_switch, "sound");
    }

    /**
     * The switch shows the preference, on by default as the keyboard reads it, and stores each change.
     */
    private void bindSwitch(SharedPreferences prefs, int switchId, String key) {
        Switch setting = findViewById(switchId);
        // A key that was never written reads as true, so on a fresh install both switches start
        // on.
        setting.setChecked(prefs.getBoolean(key, true));
        // apply() updates the in-memory preferences at once and writes to disk later, so the
        // service sees a change as soon as the field restarts.
        setting.setOnCheckedChangeListener((button, checked) -> prefs.edit().putBoolean(key, checked).apply());
    }
}
