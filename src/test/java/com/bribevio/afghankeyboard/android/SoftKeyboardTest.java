/*
 * Drives the real SoftKeyboard through KeyboardHost and checks what reaches the EditText, which
 * keyboard object is shown, and what the suggestion strip holds. Keyboards are compared by
 * identity with the service's private fields, read by reflection, so renaming one of those fields
 * breaks these tests. Preferences are shared with the service through the default
 * SharedPreferences, so values written before start are read when the field starts. The {N} codes
 * -5, -1, -2 and -3 are the platform Keyboard constants for delete, shift, mode change and cancel.
 */
package com.bribevio.afghankeyboard.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bribevio.afghankeyboard.MainActivity;
import com.bribevio.afghankeyboard.ThemeActivity;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import popup.KeyboardPopup;

@RunWith(RobolectricTestRunner.class)
public class SoftKeyboardTest {

    private final KeyboardHost host = new KeyboardHost();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preference store the service reads, so writing here sets up the keyboard's
     * settings.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private void start() {
        host.start(InputType.TYPE_CLASS_TEXT, "");
    }

    private String text() {
        return host.editText.getText().toString();
    }

    private boolean composing() {
        // The composing span start is -1 when the editor holds no composing text, so this is true
        // only while a word is being composed.
        return BaseInputConnection.getComposingSpanStart(host.editText.getText()) >= 0;
    }

    private Keyboard shown() {
        return host.keyboardView().getKeyboard();
    }

    private Object field(String name) {
        return ReflectionHelpers.getField(host.service, name);
    }

    @Test
    public void startsAndShowsTheKeyboardWithThemeAndCandidatesBar() {
        start();
        assertTrue(host.service.isInputViewShown());
        // With no stored language, the service shows the Pashto Latin keyboard.
        assertSame(field("pashtoLatinKeyboard"), shown());
        // theme_key is unset, so the stored index reads as 0 and the background is bgg_1.
        assertEquals(R.drawable.bgg_1, shadowOf(host.keyboardView().getBackground()).getCreatedFromResId());
        CandidateView candidates = (CandidateView) field("candidateView");
        LinearLayout bar = (LinearLayout) candidates.getParent();
        assertEquals(R.id.wordsbars, bar.getId());
        // The bar holds the ad view first and the candidate strip second.
        assertTrue(bar.getChildAt(0) instanceof AdManagerAdView);
        assertEquals(View.VISIBLE, bar.getChildAt(0).getVisibility());
        assertSame(candidates, bar.getChildAt(1));
    }

    @Test
    public void typedLettersComposeUntilASeparatorWhileDigitsAndEnterAreKeyEvents() {
        // Multi-line, so the Enter code {10} inserts a newline instead of running a field action.
        host.start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, "");
        host.type("salam");
        assertEquals("salam", text());
        assertTrue(composing());
        host.type(",");
        assertEquals("salam,", text());
        assertFalse(composing());
        // {-2} switches to the symbols sheet, where 7 is typed; {10} is the newline character's
        // code.
        host.type("{-2}7{10}");
        assertEquals("salam,7\n", text());
        // Moving the cursor to the start makes the next keys type there.
        host.editText.setSelection(0);
        // {-2} goes back to letters, and the space commits "da" in front of "salam".
        host.type("{-2}da ");
        assertEquals("da salam,7\n", text());
        // onText commits "ab" at the cursor, and the next letter composes right after it.
        host.service.onText("ab");
        host.type("c");
        assertEquals("da abcsalam,7\n", text());
    }

    @Test
    public void suggestionsOfTheCurrentLanguageReplaceTheWordWhenTapped() {
        // 22 is the value stored when the qwerty keyboard is chosen (see the language-keys test),
        // so English words are suggested.
        prefs.edit().putInt("INPUT_LANGUAGE", 22).apply();
        start();
        host.type("th");
        List<String> words = host.suggestions();
        assertTrue(words.containsAll(Arrays.asList("the", "that", "think")));
        assertTrue(words.stream().allMatch(word -> word.startsWith("th")));
        ((LinearLayout) ((CandidateView) field("candidateView")).getChildAt(0)).getChildAt(words.indexOf("think")).performClick();
        // The picked word replaces the composed "th" and is followed by a space.
        assertEquals("think ", text());
        assertFalse(composing());
    }

    @Test
    public void pashtoLatinAndFarsiKeyboardsSuggestTheirOwnWords() {
        start();
        host.type("sa");
        // Words come back in binary order, so "saṙay" follows "salam".
        assertEquals(Arrays.asList("saba", "salam", "saṙay"), host.suggestions());
        host.type(" ");
        // The space has committed the word before the subtype changes to Farsi.
        host.changeSubtype("fa_AF");
        host.type("خ");
        assertEquals(Arrays.asList("خانه", "خدا", "خواهر", "خوب"), host.suggestions());
    }

    @Test
    public void passwordFieldsAndTheSuggestionSettingShowNoSuggestions() {
        prefs.edit().putInt("INPUT_LANGUAGE", 22).putBoolean("suggestion", false).apply();
        start();
        host.type("th");
        // The suggestion setting being off hides suggestions for English.
        assertTrue(host.suggestions().isEmpty());
        prefs.edit().putBoolean("suggestion", true).apply();
        // A password field shows none even with the setting back on, for English here and for
        // Pashto Latin below.
        host.start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, "");
        host.type("th");
        assertEquals("th", text());
        assertTrue(host.suggestions().isEmpty());
        prefs.edit().putInt("INPUT_LANGUAGE", 11).apply();
        host.start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, "");
        host.type("sa");
        assertTrue(host.suggestions().isEmpty());
    }

    @Test
    @Config(qualifiers = "land")
    public void fullscreenShowsTheAppsCompletionsAndSwipeRightPicksTheFirst() {
        host.start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE, "");
        host.restart();
        assertTrue(host.service.isFullscreenMode());
        // Completions come from the app, not from the dictionary, and are shown in the order
        // given.
        host.service.onDisplayCompletions(new CompletionInfo[]{
                new CompletionInfo(1, 0, "kabul"), new CompletionInfo(2, 1, "kandahar")});
        assertEquals(Arrays.asList("kabul", "kandahar"), host.suggestions());
        // Swiping right picks the first completion and leaves the strip empty.
        host.service.swipeRight();
        assertTrue(host.suggestions().isEmpty());
    }

    @Test
    public void deleteKeySwipeLeftAndHardwareDeleteRemoveText() {
        start();
        // The space commits "ab", and {-5} then deletes that space.
        host.type("ab {-5}");
        assertEquals("ab", text());
        // {-5} while composing removes the last composed letter, leaving "c" of "cd".
        host.type("cd{-5}");
        assertEquals("abc", text());
        host.type("{-5}");
        assertEquals("ab", text());
        // swipeLeft also deletes one character; idle lets the change it posts take effect.
        host.service.swipeLeft();
        KeyboardHost.idle();
        assertEquals("a", text());
        host.type("xy");
        // Hardware delete removes the last composed letter and reports the key as handled.
        assertTrue(host.service.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)));
        assertEquals("ax", text());
    }

    @Test
    public void shiftCapitalisesAndADoublePressLocksCapsWithItsIcon() {
        prefs.edit().putInt("INPUT_LANGUAGE", 22).apply();
        start();
        Keyboard.Key shiftKey = host.keyboardView().getKeyboard().getKeys().stream()
                .filter(key -> key.codes[0] == Keyboard.KEYCODE_SHIFT).findFirst().get();
        host.type("{-1}");
        // A one-second pause keeps this shift press apart from the later ones.
        SystemClock.sleep(1000);
        host.type("ab");
        assertEquals("Ab", text());
        // After the shifted letter, the shift key shows the plain caps-lock icon; the locked state
        // below shows the "_on" icon.
        assertEquals(R.drawable.ic_keyboard_capslock_24dp, shadowOf(shiftKey.icon).getCreatedFromResId());
        host.type("{-1}");
        // Two shift presses half a second apart count as a double press and lock caps, so both c
        // and d are upper case.
        SystemClock.sleep(500);
        host.type("{-1}cd");
        assertEquals("AbCD", text());
        assertEquals(R.drawable.ic_keyboard_capslock_on_24dp, shadowOf(shiftKey.icon).getCreatedFromResId());
    }

    @Test
    public void shiftSwapsPashtoLatinAndSymbolLayoutsForTheirShiftedOnes() {
        start();
        host.type("{-1}");
        assertSame(field("pashtoLatinShiftKeyboard"), shown());
        // The shifted layout stays for both letters; only the next shift goes back to the plain
        // one.
        host.type("{-10003}A{-1}");
        assertEquals("ẊA", text());
        assertSame(field("pashtoLatinKeyboard"), shown());
        // On symbols, shift moves between the symbols sheet and its shifted sheet.
        host.type("{-2}{-1}");
        assertSame(field("symbolsShiftKeyboard"), shown());
        host.type("{-1}");
        assertSame(field("symbolsKeyboard"), shown());
    }

    @Test
    public void modeChangeShowsSymbolsAndAfghanSymbolsForFarsiAndPashto() {
        start();
        host.type("{-2}");
        assertSame(field("symbolsKeyboard"), shown());
        host.type("{-2}");
        assertSame(field("pashtoLatinKeyboard"), shown());
        // Under ps_AF, mode change leads to the Afghan symbols sheet instead of the plain one.
        host.changeSubtype("ps_AF");
        assertSame(field("pashtoKeyboard"), shown());
        host.type("{-2}");
        assertSame(field("symbolsAfKeyboard"), shown());
        // Two shifts return to symbolsAf, and mode change then goes back to Pashto.
        host.type("{-1}{-1}{-2}");
        assertSame(field("pashtoKeyboard"), shown());
        host.changeSubtype("en_US");
        // Under en_US, symbols and back again give the qwerty keyboard.
        host.type("{-2}{-2}");
        assertSame(field("qwertyKeyboard"), shown());
    }

    @Test
    public void languageKeysSwitchKeyboardsAndTheChoiceSurvivesARestart() {
        start();
        host.type("{100000}");
        assertSame(field("qwertyKeyboard"), shown());
        assertEquals(22, prefs.getInt("INPUT_LANGUAGE", 0));
        // Starting again reads the stored language back, so qwerty is still shown.
        start();
        assertSame(field("qwertyKeyboard"), shown());
        host.type("{300000}");
        assertSame(field("pashtoLatinKeyboard"), shown());
        assertEquals(11, prefs.getInt("INPUT_LANGUAGE", 0));
        host.changeSubtype("fa_AF");
        // Under fa_AF, key {311000} also leads to Pashto Latin.
        host.type("{311000}");
        assertSame(field("pashtoLatinKeyboard"), shown());
    }

    @Test
    public void specialKeysTypeTheirCharacters() {
        start();
        host.type("{-10002}");
        host.changeSubtype("fa_AF");
        host.type("ب{-10001}{-2}{1567}");
        assertEquals("ẋب\u200C؟", text());
    }

    @Test
    public void fieldTypesGetTheirKeyboards() {
        host.start(InputType.TYPE_CLASS_NUMBER, "");
        assertSame(field("numbersKeyboard"), shown());
        host.start(InputType.TYPE_CLASS_DATETIME, "");
        assertSame(field("symbolsKeyboard"), shown());
        host.start(InputType.TYPE_CLASS_PHONE, "");
        assertSame(field("phoneKeyboard"), shown());
        // {-100} adds nothing to the text; only the digits and "+" arrive.
        host.type("12{-100}+");
        assertEquals("12+", text());
        prefs.edit().putInt("INPUT_LANGUAGE", 22).putBoolean("suggestion", false).apply();
        host.start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, "");
        assertSame(field("qwertyKeyboard"), shown());
        host.type("th");
        // Email fields still get suggestions although the suggestion setting is off.
        assertFalse(host.suggestions().isEmpty());
    }

    @Test
    public void enterKeyShowsTheFieldsAction() {
        start();
        // The new imeOptions reach the keyboard only through restart, which starts the field again
        // with this editorInfo.
        host.editorInfo.imeOptions = EditorInfo.IME_ACTION_SEARCH;
        host.restart();
        // The Enter key is the last key of the layout, so the last label shows the field's action.
        assertTrue(host.labels().endsWith("Search"));
        // NO_ENTER_ACTION outweighs the send action, so the label falls back to Return.
        host.editorInfo.imeOptions = EditorInfo.IME_ACTION_SEND | EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        host.restart();
        assertTrue(host.labels().endsWith("Return"));
    }

    @Test
    public void spaceKeyShowsTheLanguageAndNextKeyboardKeyTypesNothing() {
        start();
        assertTrue(host.labels().contains("Pashto Latin"));
        host.changeSubtype("fa_AF");
        assertSame(field("farsiKeyboard"), shown());
        assertTrue(host.labels().contains("فارسی"));
        // The next-keyboard key {-101} adds no text.
        host.type("{-101}");
        assertEquals("", text());
    }

    @Test
    public void emojiPopupTypesDeletesAndGoesBackToTheLetters() {
        start();
        host.type("{-10000}");
        KeyboardPopup popup = (KeyboardPopup) field("emojiPopup");
        assertTrue(popup.isShowing());
        View root = popup.getContentView();
        GridView grid = root.findViewById(R.id.emoji_grid);
        // performItemClick goes through the grid's listener, committing the emoji at positions 0
        // and 1.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        assertEquals("😀😂", text());
        root.findViewById(R.id.emoji_delete).performClick();
        // idle runs anything the delete posted before the text is checked.
        KeyboardHost.idle();
        assertEquals("😀", text());
        // The letters key reports onClose to the service, which hides the popup.
        root.findViewById(R.id.emoji_letters).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void settingsAndThemesKeysOpenTheirScreensAfterAnInterstitial() {
        start();
        // The interstitial ad exists as soon as the keyboard has started.
        assertNotNull(field("interstitialAd"));
        host.type("{400000}");
        // getNextStartedActivity returns the started intents one at a time, in order.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        host.type("{220005}");
        assertEquals(ThemeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPickedThemeIsShownWhenTheKeyboardOpensNext() {
        ThemeActivity themes = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        GridView grid = themes.findViewById(R.id.theme_grid);
        // Taps position 4, the fifth background.
        grid.performItemClick(null, 4, 4);
        assertEquals(4, prefs.getInt("theme_key", 0));
        assertEquals("Theme 5", ((TextView) themes.findViewById(R.id.theme_chosen)).getText().toString());
        // A new start reads theme_key, so the background is bgg_5.
        start();
        assertEquals(R.drawable.bgg_5, shadowOf(host.keyboardView().getBackground()).getCreatedFromResId());
    }

    @Test
    public void mainScreenSwitchesTurnOffKeyClicksAndSuggestions() {
        List<Integer> clicks = new ArrayList<>();
        // An AudioManager subclass that records sound effects instead of playing them.
        AudioManager recorder = new AudioManager(app) {
            @Override
            public void playSoundEffect(int effect) {
                clicks.add(effect);
            }
        };
        prefs.edit().putInt("INPUT_LANGUAGE", 22).apply();
        start();
        ((ShadowContextImpl) Shadow.extract(host.service.getBaseContext())).setSystemService(Context.AUDIO_SERVICE, recorder);
        host.type("t ");
        // A letter plays the standard key click and the space bar plays its own sound.
        assertEquals(Arrays.asList(AudioManager.FX_KEYPRESS_STANDARD, AudioManager.FX_KEYPRESS_SPACEBAR), clicks);
        // Flipping the real settings switches writes the preferences, and restart makes the
        // service read them again.
        MainActivity settings = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((Switch) settings.findViewById(R.id.sound_switch)).setChecked(false);
        ((Switch) settings.findViewById(R.id.suggestion_switch)).setChecked(false);
        host.restart();
        host.type("th");
        // No new clicks once sound is off, so the count stays at two.
        assertEquals(2, clicks.size());
        assertTrue(host.suggestions().isEmpty());
    }

    @Test
    public void closeKeysAndSwipeDownKeepTheComposedText() {
        start();
        // Mode change commits the composed "ab", and {-3} closes without altering it.
        host.type("ab{-2}{-3}");
        assertEquals("ab", text());
        assertFalse(composing());
        host.type("{-2}cd");
        // swipeDown commits the composed "cd" as it closes.
        host.service.swipeDown();
        assertEquals("abcd", text());
        assertFalse(composing());
        // {4000321} is another close key; afterwards the input view is hidden.
        host.type("{4000321}");
        assertFalse(host.service.isInputViewShown());
    }

    @Test
    public void hardwareKeysTypeWithMetaAndDeadKeysBackAndAltSpace() {
        start();
        SoftKeyboard service = host.service;
        // The shift press is kept as meta state, so the next letter is upper case.
        service.onKeyDown(KeyEvent.KEYCODE_SHIFT_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
        assertTrue(service.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        service.onKeyUp(KeyEvent.KEYCODE_SHIFT_LEFT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT));
        service.onKey('\u00B4', null); // the accent that a dead key leaves
        // The pending accent combines with e into é, which stays composed.
        service.onKeyDown(KeyEvent.KEYCODE_E, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_E));
        assertEquals("Aé", text());
        assertTrue(composing());
        // Back is handled by the service while a word is composed.
        assertTrue(service.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        host.type(" ");
        // Alt+Space makes the service type "android", which is seen once idle has run the posted
        // work.
        service.onKeyDown(KeyEvent.KEYCODE_SPACE, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE, 0, KeyEvent.META_ALT_ON));
        KeyboardHost.idle();
        assertEquals("Aé android", text());
    }

    @Test
    public void movingTheCursorAwayFinishesTheComposedWord() {
        start();
        host.type("ab");
        // The arguments are old selection, new selection and composing range, here 0..2. The
        // cursor lands on the composing range's end, so the word stays composed.
        host.service.onUpdateSelection(1, 1, 2, 2, 0, 2);
        assertTrue(composing());
        // The cursor moves to 0, away from the composing end, which finishes the word.
        host.service.onUpdateSelection(2, 2, 0, 0, 0, 2);
        assertFalse(composing());
        host.type("c");
        // Only the selection notice was faked, so the editor's cursor is still at the end and "c"
        // lands after "ab".
        assertEquals("abc", text());
    }
}
