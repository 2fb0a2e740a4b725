/*
 * A Keyboard built from an XML layout that remembers its Enter key, the key whose first code is
 * the newline character. It relabels that key to match the action an edit field asks for. If a
 * layout has several such keys, the last one found is kept. If it has none, relabelling does
 * nothing.
 */
package com.bribevio.afghankeyboard.android;

import android.content.Context;
import android.content.res.Resources;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

import com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R;

/**
 * Holding the key lets its label change for each field without loading the layout again.
 */
public class LatinKeyboard extends Keyboard {

    private Key enterKey;

    public LatinKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
        // Every key is scanned once at construction, and only the first of each key's codes is
        // compared.
        for (Key key : getKeys()) {
            if (key.codes[0] == '\n') {
                enterKey = key;
            }
        }
    }

    /**
     * Labels the Enter key with the action the field asks for, or "Return" when it asks for none.
     */
    void setImeOptions(Resources res, int options) {
        if (enterKey == null) {
            return;
        }
        int label;
        // Masking with both the action bits and IME_FLAG_NO_ENTER_ACTION makes any value that
        // carries the flag miss every case. For example, IME_ACTION_SEND plus the flag falls to
        // the default.
        switch (options & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
            case EditorInfo.IME_ACTION_GO:
                label = R.string.label_go_key;
                break;
            case EditorInfo.IME_ACTION_NEXT:
                label = R.string.label_next_key;
                break;
            case EditorInfo.IME_ACTION_SEARCH:
                label = R.string.label_search_key;
                break;
            case EditorInfo.IME_ACTION_SEND:
                label = R.string.label_send_key;
                break;
            case EditorInfo.IME_ACTION_DONE:
                label = R.string.label_done_key;
                break;
            default:
                label = R.string.label_return_key;
                break;
        }
        // Clears any icon the layout gave the key, so the key carries only the text label.
        enterKey.icon = null;
        enterKey.label = res.getText(label);
    }
}
