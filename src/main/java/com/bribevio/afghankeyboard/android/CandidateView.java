/*
 * Shows suggested words as a horizontally scrolling row of text views inside one LinearLayout
 * child. The row is rebuilt from scratch on every update. SoftKeyboard registers itself through
 * setService and hands in the list. A tap reports only the word's position in the list last passed
 * in.
 */
package com.bribevio.afghankeyboard.android;

import android.content.Context;
import android.graphics.Color;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The strip of suggested words under the banner; a tap on the word at position i picks suggestion i.
 */
public class CandidateView extends HorizontalScrollView {

    /**
     * The scroll view's only child, which the test harness reads back as getChildAt(0).
     */
    private final LinearLayout strip;
    private SoftKeyboard service;

    public CandidateView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(236, 239, 241));
        strip = new LinearLayout(context);
        addView(strip);
    }

    public void setService(SoftKeyboard service) {
        this.service = service;
    }

    public void setSuggestions(List<String> suggestions, boolean completions, boolean typedWordValid) {
        strip.removeAllViews();
        // Null means no suggestions, so the strip is left empty; clear() relies on this.
        if (suggestions == null) {
            return;
        }
        for (int i = 0; i < suggestions.size(); i++) {
            // A final copy of the loop index, captured by the click lambda.
            final int index = i;
            TextView word = new TextView(getContext());
            word.setText(suggestions.get(i));
            word.setTextColor(Color.BLACK);
            word.setTextSize(18);
            word.setPadding(24, 12, 24, 12);
            // service is read when the word is tapped, so setService must have run before any tap.
            word.setOnClickListener(v -> service.pickSuggestion(index));
            strip.addView(word);
        }
    }

    public void clear() {
        setSuggestions(null, false, false);
    }
}
