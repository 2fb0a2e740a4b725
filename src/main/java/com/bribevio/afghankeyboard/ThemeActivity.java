/*
 * Lets the user pick a keyboard background from a grid of drawables named bgg_1 to bgg_25, which
 * are looked up by name at runtime. The stored index is zero-based and the shown number is
 * one-based. The fifth cell stores 4, the label reads "Theme 5", and the keyboard then draws
 * bgg_5. The label is filled from the stored index when the screen is created, defaulting to 0,
 * and refreshed on every tap.
 */
package com.bribevio.afghankeyboard;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R;

/**
 * Shows the keyboard's 25 backgrounds; the one tapped is stored under "theme_key", which the keyboard
 * reads when it opens next.
 */
public class ThemeActivity extends Activity {

    /**
     * Must be assigned before showChosen first runs in onCreate, because showChosen writes to it.
     */
    private TextView chosen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        chosen = findViewById(R.id.theme_chosen);
        showChosen(prefs.getInt("theme_key", 0));
        GridView grid = findViewById(R.id.theme_grid);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // A fixed count that must match the number of bgg_N drawables, since getIdentifier
                // returns 0 when no drawable has the name.
                return 25;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the view that the grid hands back while scrolling, and creates one only
                // when there is none.
                ImageView image = convertView == null ? new ImageView(ThemeActivity.this) : (ImageView) convertView;
                // Positions are zero-based and drawable names one-based, so position 0 loads bgg_1
                // and position 24 loads bgg_25.
                image.setImageResource(getResources().getIdentifier("bgg_" + (position + 1), "drawable", getPackageName()));
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                // The minimum height is given in pixels, not dp.
                image.setMinimumHeight(120);
                return image;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            // Stores the zero-based position, the same index that onCreate reads back through
            // showChosen.
            prefs.edit().putInt("theme_key", position).apply();
            showChosen(position);
        });
    }

    private void showChosen(int themeIndex) {
        // The string resource takes the one-based number as its format argument, so index 4 is
        // shown as "Theme 5".
        chosen.setText(getString(R.string.theme_chosen, themeIndex + 1));
    }
}
