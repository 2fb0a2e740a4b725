package com.bribevio.afghankeyboard.android;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodSubtype;

public class LatinKeyboardView extends KeyboardView {

    public LatinKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Writes the subtype's name, from res/xml/method.xml, on the space key of the keyboard shown.
     */
    void setSubtypeOnSpaceKey(InputMethodSubtype subtype) {
        Context context = getContext();
        CharSequence name = subtype.getDisplayName(context, context.getPackageName(), context.getApplicationInfo());
        for (Keyboard.Key key : getKeyboard().getKeys()) {
            if (key.codes[0] == ' ') {
                key.label = name;
            }
        }
        invalidateAllKeys();
    }
}
