/*
 * A KeyboardView that writes the current input subtype's display name on the space key, the key
 * whose first code is ' ', of whatever keyboard it is given. The name is kept in a field, so each
 * later setKeyboard call, for example a layout switch, relabels the new keyboard's space key too.
 */
package com.bribevio.afghankeyboard.android;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodSubtype;

public class LatinKeyboardView extends KeyboardView {

    /**
     * Null until setSubtypeOnSpaceKey runs; while it is null, space keys are given a null label.
     */
    private CharSequence subtypeName;

    public LatinKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Writes the subtype's name, from res/xml/method.xml, on the space key of this keyboard and of each
     * keyboard shown after it.
     */
    void setSubtypeOnSpaceKey(InputMethodSubtype subtype) {
        Context context = getContext();
        subtypeName = subtype.getDisplayName(context, context.getPackageName(), context.getApplicationInfo());
        // Sets the current keyboard again so that the override below applies the new name to it.
        setKeyboard(getKeyboard());
    }

    @Override
    public void setKeyboard(Keyboard keyboard) {
        for (Keyboard.Key key : keyboard.getKeys()) {
            if (key.codes[0] == ' ') {
                key.label = subtypeName;
            }
        }
        // The labels are changed before the superclass takes the keyboard, so its first draw
        // already shows them.
        super.setKeyboard(keyboard);
    }
}
