/*
 * An Android input method service that shows one of several keyboard layouts, turns key presses
 * into text and keeps the word being typed as composing text in the editor. It picks the layout
 * from the edited field's input class and the saved INPUT_LANGUAGE value, and sends each composing
 * word to a background SuggestionTask whose results go to a CandidateView. The host calls
 * onCreate, then onInitializeInterface, which builds every layout. It then calls
 * onCreateInputView, which inflates the view, and onStartInput and onStartInputView for each
 * field. The composing buffer, the keyboard fields and the suggestion flags are shared across
 * these callbacks, and the candidates strip also carries a banner ad.
 */
package com.bribevio.afghankeyboard.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.MetaKeyKeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.bribevio.afghankeyboard.MainActivity;
import com.bribevio.afghankeyboard.ThemeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import dictionary.SuggestionProvider;
import emoji.Emoji;
import popup.EmojiGrid;
import popup.KeyboardPopup;

/**
 * Soft keys reach this class through onKey, onText and the swipe callbacks. Hardware keys come in
 * through onKeyDown, and handleUnicodeKey sends them on to onKey.
 */
public class SoftKeyboard extends InputMethodService implements KeyboardView.OnKeyboardActionListener {

    /**
     * Static, so one value is shared by every instance. toggleShift,
     * onCurrentInputMethodSubtypeChanged and selectKeyboardForLocale write it when they change
     * layout.
     */
    public static String currentLocale;

    private LatinKeyboard qwertyKeyboard;

    /**
     * Holds the last display width seen by onInitializeInterface. It starts at 0 and is only
     * updated once the keyboards already exist.
     */
    private int lastMaxWidth;
    private LatinKeyboardView keyboardView;

    private CandidateView candidateView;
    private final int maxWords = 100;
    /**
     * The list behind the candidate view. updateSuggestions seeds it with the typed word, and
     * SuggestionTask.onPostExecute replaces it with the provider's result. pickSuggestion reads
     * from it by index.
     */
    private ArrayList<String> suggestions;
    /**
     * 11 selects pashtoLatinKeyboard and 22 selects qwertyKeyboard in onStartInput and
     * restoreKeyboard. Any other value leaves the keyboard choice as it was. The language keys in
     * onKey store it under INPUT_LANGUAGE.
     */
    public int inputLanguage = 11;
    private LatinKeyboard farsiKeyboard;
    private LatinKeyboard pashtoKeyboard;
    private LatinKeyboard pashtoLatinKeyboard;
    private LatinKeyboard pashtoLatinShiftKeyboard;
    private LatinKeyboard numbersKeyboard;
    private LatinKeyboard symbolsKeyboard;
    private LatinKeyboard symbolsShiftKeyboard;
    private LatinKeyboard symbolsAfKeyboard;
    private LatinKeyboard symbolsShiftAfKeyboard;
    private LatinKeyboard phoneKeyboard;
    private LatinKeyboard currentKeyboard;
    private String wordSeparators;
    private SuggestionProvider suggestionProvider;
    private SharedPreferences.Editor prefsEditor;
    private Vibrator vibrator;
    private boolean vibrateEnabled;
    /**
     * MetaKeyKeyListener updates it on hardware key down in handleUnicodeKey and on key up in
     * onKeyUp. onStartInput resets it to 0 unless the input is restarting.
     */
    private long metaState; // Meta key state bitmask
    /**
     * Time in milliseconds of the last single shift tap on the qwerty layout. toggleShift sets it
     * back to 0 after a double tap, so a third quick tap starts a new pair.
     */
    private long lastShiftTime;
    /**
     * Set by a double shift tap in toggleShift. While it is set, updateShiftState keeps the qwerty
     * layout shifted.
     */
    private boolean capsLock;
    private boolean suggestionEnabled;
    private boolean soundEnabled;
    SharedPreferences prefs;
    /**
     * True only when the field asks for auto-complete and the IME is in fullscreen mode. In that
     * case updateSuggestions does nothing, and pickSuggestion and onDisplayCompletions use the
     * editor's completions instead.
     */
    private boolean fullscreen;
    Context context;
    AdManagerAdView adView;
    Drawable backgroundDrawable;
    int themeIndex=0;
    int lastIndex=0;
    ThemeActivity themeActivity;
    public InputMethodManager inputMethodManager;
    /**
     * Holds the uncommitted word, which is mirrored into the editor with setComposingText. It is
     * emptied on commit, on finishing input, on a cursor move away from it and when a new input
     * starts.
     */
    private StringBuilder composing = new StringBuilder();
    /**
     * Indexed by the "theme_key" preference in onCreateInputView and applyTheme. The stored value
     * must be between 0 and 24 for these 25 entries, or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] backgroundIds = {
            com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.drawable.bgg_1,
            com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.drawable.bgg_2,
            com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.drawable.bgg_3,
            com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.drawable.bgg_4,
            com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.drawable.bgg_5,
            com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.drawable.bgg_6,
            com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.drawable.bgg_7,
            com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.drawable.bgg_8,
            com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.drawable.bgg_9,
            com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.drawable.bgg_10,
            com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.drawable.bgg_11,
            com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.drawable.bgg_12,
            com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.drawable.bgg_13,
            com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.drawable.bgg_14,
            com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.drawable.bgg_15,
            com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.drawable.bgg_16,
            com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.drawable.bgg_17,
            com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.drawable.bgg_18,
            com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.drawable.bgg_19,
            com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.drawable.bgg_20,
            com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.drawable.bgg_21,
            com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.drawable.bgg_22,
            com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.drawable.bgg_23,
            com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.drawable.bgg_24,
            com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.drawable.bgg_25
    };

    /**
     * onCreateInputView reads this and empties it when it is non-null. onCreateCandidatesView
     * works on a local variable of the same name, not on this field.
     */
    LinearLayout candidatesLayout = null;

    /**
     * Completions that the editor passed to onDisplayCompletions in fullscreen mode. onStartInput
     * resets it to null, and pickSuggestion commits an entry by index after a bounds check.
     */
    private CompletionInfo[] completions;


    /**
     * Outside fullscreen, the content top inset is moved up to the visible top. The application
     * window is then laid out to end where the visible input area, including the candidates strip,
     * begins.
     */
    @Override
    public void onComputeInsets(InputMethodService.Insets outInsets) {
        super.onComputeInsets(outInsets);
        if (!isFullscreenMode()) {
            outInsets.contentTopInsets = outInsets.visibleTopInsets;
        }
    }

    /**
     * Reads the saved theme and language, looks up the system services and the word separator
     * string, and starts the Mobile Ads SDK. The keyboard view inflated here is replaced by a
     * fresh one in onCreateInputView.
     */
    @Override
    @SuppressLint("NewApi")
    public void onCreate() {
        super.onCreate();
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        keyboardView = (LatinKeyboardView) getLayoutInflater().inflate(com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.layout.input_1, null);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        themeIndex = prefs.getInt("THEME_KEY", 0);
        inputLanguage = prefs.getInt("INPUT_LANGUAGE", 11);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        wordSeparators = getResources().getString(com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.string.word_separators);

        // Mobile ads
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // Logs each adapter's description and latency, then requests the interstitial. The
                // interstitial is therefore only requested after the SDK has reported that it is
                // initialized.
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    Log.d("MyApp", String.format("Adapter name: %s, Description: %s, Latency: %d", adapterClass, status.getDescription(), status.getLatency()));
                }
                // Start loading ads here...
                loadInterstitialAd();
            }
        });

    }

    /**
     * Builds a new candidates strip on every call: a new inflated layout, a new CandidateView and,
     * once the ads SDK reports back, a banner. onCreateInputView calls it directly and installs
     * the result with setCandidatesView.
     */
    @Override
    public View onCreateCandidatesView() {
        View inflatedView = Objects.requireNonNull(
                        (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.layout.mylayout, null);
        LinearLayout candidatesLayout = inflatedView.findViewById(com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.id.wordsbars);

        // Mobile ads
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    Log.d("MyApp", String.format("Adapter name: %s, Description: %s, Latency: %d", adapterClass, status.getDescription(), status.getLatency()));
                }
                // The banner is created inside the callback, which can run after the candidate
                // view has been added. Inserting it at index 0 still places it ahead of the
                // candidates, whatever the timing.
                adView = new AdManagerAdView(SoftKeyboard.this);

                // The size is an anchored adaptive banner that matches the current screen width in
                // dp. getBannerAdSize computes that width.
                AdSize adSize = getBannerAdSize();
                adView.setAdSize(adSize);

                // Set the banner ad unit ID
                adView.setAdUnitId(getResources().getString(com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.string.banner_unitID));

                // Hidden until the banner ad has loaded
                adView.setVisibility(View.GONE);
                candidatesLayout.addView(adView, 0); // banner first, above the candidates
                adView.loadAd(new AdManagerAdRequest.Builder().build());
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // The banner only becomes visible after a successful load. If no ad
                        // arrives, it stays GONE and the strip shows only the candidates.
                        adView.setVisibility(View.VISIBLE);
                    }

                });
            }
        });



        // Set up candidate view
        candidateView = new CandidateView(this);
        candidateView.setService(this);
        // The banner joins this layout above the candidates once the ads are initialized.
        candidatesLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        candidatesLayout.addView(candidateView); // Add candidate view below ad view

        return candidatesLayout;
    }

    /**
     * Rebuilds the keyboard view, applies the theme and shows the layout chosen from
     * inputLanguage. It then installs a fresh candidates strip and a KeyboardPopup the size of the
     * keyboard. The host may call this again, for example after a configuration change, so
     * everything is recreated rather than reused.
     */
    @SuppressLint({"InflateParams", "ClickableViewAccessibility", "UseCompatLoadingForDrawables"})
    @Override
    public View onCreateInputView() {

        if (candidatesLayout != null) {
            candidatesLayout.removeAllViews();
        }

        keyboardView = (LatinKeyboardView) getLayoutInflater().inflate(com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.layout.input_1, null);

        backgroundDrawable = getResources().getDrawable(backgroundIds[prefs.getInt("theme_key", 0)]);
        applyTheme();
        keyboardView.setOnKeyboardActionListener(this);
        // On each ACTION_DOWN, closing() dismisses any open popup or key preview of the
        // KeyboardView. Returning false lets KeyboardView still process the touch as a key press.
        keyboardView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int eventAction = event.getAction();
                if (eventAction == MotionEvent.ACTION_DOWN) {
                    keyboardView.closing();
                }
                return false;
            }
        });
        keyboardView.setOnKeyboardActionListener(this);
        // A keyboard must be set before the popup is sized from
        // keyboardView.getKeyboard().getHeight() below.
        restoreKeyboard();
        setCandidatesView(onCreateCandidatesView());
        // The popup is anchored to the keyboard view and given the full width and the keyboard's
        // height. It stays in the keyboardPopup field.
        keyboardPopup = new KeyboardPopup(keyboardView, SoftKeyboard.this);
        keyboardPopup.initSize();
        keyboardPopup.setSize(ViewGroup.LayoutParams.MATCH_PARENT, keyboardView.getKeyboard().getHeight());

        return keyboardView;
    }

    /**
     * Sends a matching down and up event for one key code through the current input connection, so
     * the editor sees a full key press.
     */
    private void sendKeyPress(int keyEventCode) {
        getCurrentInputConnection()
                .sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
        getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
    }

    /**
     * Creates every layout. When the layouts already exist, it rebuilds them only if the display
     * width has changed. For example, the first call builds them and leaves lastMaxWidth at 0. A
     * later call at width 1080 sees 1080 ≠ 0, stores 1080 and rebuilds. Further calls at 1080
     * return early.
     */
    @Override
    public void onInitializeInterface() {
        if (qwertyKeyboard != null) {
            int displayWidth = getMaxWidth();
            if (displayWidth == lastMaxWidth) return;
            lastMaxWidth = displayWidth;
        }
        qwertyKeyboard = new LatinKeyboard(this, com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.xml.qwerty);
        symbolsKeyboard = new LatinKeyboard(this, com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.xml.symbols);
        symbolsShiftKeyboard = new LatinKeyboard(this, com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.xml.symbols_shift);
        farsiKeyboard = new LatinKeyboard(this, com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.xml.farsi);
        pashtoKeyboard = new LatinKeyboard(this, com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.xml.pashto);
        pashtoLatinKeyboard = new LatinKeyboard(this, com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.xml.pashto_latin);
        pashtoLatinShiftKeyboard= new LatinKeyboard(this, com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.xml.pashto_latin_shift);
        numbersKeyboard = new LatinKeyboard(this, com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.xml.numbers);
        symbolsAfKeyboard = new LatinKeyboard(this, com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.xml.symbols_af);
        symbolsShiftAfKeyboard = new LatinKeyboard(this, com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.xml.symbols_shift_af);
        phoneKeyboard = new LatinKeyboard(this, com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.xml.phone);

        themeActivity = new ThemeActivity();


    }

    /**
     * Resets the per-field state and chooses currentKeyboard and suggestionEnabled from the
     * EditorInfo input class and variation. It also re-reads the sound and vibration preferences.
     * onStartInputView shows the keyboard chosen here.
     */
    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        // Re-read on every field, so a language saved by the language keys in onKey takes effect
        // on the next field.
        inputLanguage = prefs.getInt("INPUT_LANGUAGE", 11);
        composing.setLength(0);
        // This runs before suggestionEnabled and fullscreen are reset below, so it uses the
        // previous field's flags. With composing empty, it can only clear the candidates.
        updateSuggestions();
        if (!restarting) {
            metaState = 0;
        }

        suggestionEnabled = false;
        fullscreen = false;
        completions = null;
        boolean password = false;

        // Pick the keyboard according to the class of the edited field
        switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_NUMBER:
                currentKeyboard = numbersKeyboard;
                break;
            // Date and time fields get the symbols layout. Number and phone fields get their own
            // layouts, and suggestions stay off for all three classes.
            case InputType.TYPE_CLASS_DATETIME:
                currentKeyboard = symbolsKeyboard;
                break;
            case InputType.TYPE_CLASS_TEXT:
                if (inputLanguage == 11)
                    currentKeyboard = pashtoLatinKeyboard;
                else if (inputLanguage == 22)
                    currentKeyboard = qwertyKeyboard;
                suggestionEnabled = prefs.getBoolean("suggestion", true);

                // The variation is a single value under TYPE_MASK_VARIATION, so at most one of the
                // password or email/URI/filter tests can match.
                int variation = attribute.inputType & InputType.TYPE_MASK_VARIATION;
                if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                        || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    suggestionEnabled = false;
                    password = true;
                }

                if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        || variation == InputType.TYPE_TEXT_VARIATION_URI
                        || variation == InputType.TYPE_TEXT_VARIATION_FILTER) {
                    suggestionEnabled = true;
                    if (inputLanguage == 11)
                        currentKeyboard = pashtoLatinKeyboard;
                    else if (inputLanguage == 22)
                        currentKeyboard = qwertyKeyboard;
                }

                // When the field asks for auto-complete, fullscreen copies the current IME mode.
                // That decides whether picks go to the editor's completions or to the suggestion
                // list.
                if ((attribute.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
                    suggestionEnabled = true;
                    fullscreen = isFullscreenMode();
                }
                // Only has an effect when qwertyKeyboard is the layout on screen, since
                // updateShiftState checks that first.
                updateShiftState(attribute);
                break;
            case InputType.TYPE_CLASS_PHONE:
                currentKeyboard = phoneKeyboard;
                break;
            default:
                if (inputLanguage == 11)
                    currentKeyboard = pashtoLatinKeyboard;
                else if (inputLanguage == 22)
                    currentKeyboard = qwertyKeyboard;
                updateShiftState(attribute);
        }


        // currentKeyboard must be non-null here. It is the one picked above, or the one left from
        // an earlier field when inputLanguage is neither 11 nor 22.
        currentKeyboard.setImeOptions(getResources(), attribute.imeOptions);
        // The Pashto Latin layouts always get suggestions unless the field is a password, even
        // when the "suggestion" preference is false. For example, with the preference off,
        // inputLanguage 11 and a plain text field, suggestionEnabled still ends up true.
        if ((currentKeyboard == pashtoLatinKeyboard || currentKeyboard==pashtoLatinShiftKeyboard) && !password) {
            suggestionEnabled = true;
        }
        if (suggestionEnabled) {
            // A new provider is created for each field that needs suggestions, and onFinishInput
            // closes it.
            suggestionProvider = new SuggestionProvider(this);
        }
        soundEnabled = prefs.getBoolean("sound", true);
        vibrateEnabled = prefs.getBoolean("vibrate", true);
    }

    /**
     * Shows the keyboard that onStartInput picked from the field and INPUT_LANGUAGE, and re-reads
     * the theme on each show, so changes saved by onKey or ThemeActivity take effect.
     */
    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        super.onStartInputView(attribute, restarting);
        keyboardView.setKeyboard(currentKeyboard);
        applyTheme();
        // Dismisses any popup or preview left over from the previous field.
        keyboardView.closing();
        InputMethodSubtype currentInputMethodSubtype = inputMethodManager.getCurrentInputMethodSubtype();
        keyboardView.setSubtypeOnSpaceKey(currentInputMethodSubtype);
    }

    /**
     * Clears the composing word and the candidates and hides the strip. It leaves qwertyKeyboard
     * as the default and closes the suggestion provider used for this field.
     */
    @Override
    public void onFinishInput() {
        super.onFinishInput();
        clearSuggestions();
        composing.setLength(0);
        updateSuggestions();
        setCandidatesViewShown(false);
        currentKeyboard = qwertyKeyboard;
        if (keyboardView != null) {
            keyboardView.closing();
        }
        if (suggestionProvider != null) {
            suggestionProvider.close();
        }
    }

    private boolean isLetter(int code) {
        return Character.isLetter(code);
    }

    /**
     * Chooses the system key click effect from the key code. '\n' and KEYCODE_DONE play the return
     * sound, delete plays the delete sound, space plays the spacebar sound and every other code
     * plays the standard click.
     */
    private void playClick(int keyCode) {
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (am != null) {
            int sound;
            switch (keyCode) {
                case Keyboard.KEYCODE_DONE:
                case '\n':
                    sound = AudioManager.FX_KEYPRESS_RETURN;
                    break;
                case Keyboard.KEYCODE_DELETE:
                    sound = AudioManager.FX_KEYPRESS_DELETE;
                    break;
                case ' ':
                    sound = AudioManager.FX_KEYPRESS_SPACEBAR;
                    break;
                default:
                    sound = AudioManager.FX_KEYPRESS_STANDARD;
                    break;
            }

            am.playSoundEffect(sound);
        }
    }

    /**
     * Central key dispatcher for soft keys and for hardware keys forwarded by handleUnicodeKey.
     * Word separators are tested first, so a code listed in word_separators never reaches the
     * later branches. The click sound plays at the end unless a branch returned early.
     */
    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        if (isWordSeparator(primaryCode)) {
            // Handle separator
            if (composing.length() > 0) {
                commitComposing(getCurrentInputConnection());
            }

            // Space also empties the suggestion list in place. The separator itself is then sent
            // after the composing word has been committed.
            if (primaryCode == ' ' && suggestions != null) clearSuggestions();
            sendKey(primaryCode);
            // The shift state is re-evaluated after a separator, so the editor's caps mode, such
            // as the start of a sentence, is applied to the next letter.
            updateShiftState(getCurrentInputEditorInfo());

        } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
            handleBackspace();

        } else if (primaryCode == 300000){
            // The language keys change only the view and the saved INPUT_LANGUAGE. currentKeyboard
            // is unchanged, so SuggestionTask keeps the language chosen at onStartInput until the
            // next field starts.
            keyboardView.setKeyboard(pashtoLatinKeyboard);
            saveInputLanguage(11);
        }  else if (primaryCode == 311000){
            keyboardView.setKeyboard(pashtoLatinKeyboard);
            saveInputLanguage(11);
        } else if (primaryCode == 100000) {
            keyboardView.setKeyboard(qwertyKeyboard);
            saveInputLanguage(22);

        }else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
            toggleShift();

        } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
            // Returns before the sound step, as does the input method switch below, so neither key
            // plays a click.
            closeKeyboard();
            return;

        } else if (primaryCode == -101) {
            switchInputMethod();
            return;

        } else if (primaryCode == -100) {
            // No action for this key, only the click sound

        } else if (primaryCode == 400000) {
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
            // context, not from an activity. The interstitial then shows only if one has already
            // loaded.
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            showInterstitialAd();

        } else if (primaryCode == 220005) {
            // Opens the theme screen. When the keyboard next appears, onStartInputView re-reads
            // theme_key and applies the chosen background.
            Intent intent = new Intent(getApplicationContext(), ThemeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            showInterstitialAd();

        }  else if (primaryCode == 4000321) {
            // Hides the window without committing the composing word, unlike closeKeyboard.
            hideWindow();

        }else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE && keyboardView != null) {
            Keyboard current = keyboardView.getKeyboard();
            if ((current == symbolsAfKeyboard || current == symbolsShiftAfKeyboard)
                    && selectKeyboardForLocale() == farsiKeyboard) {
                switchKeyboard(farsiKeyboard);
                updateCapsKey();
            } else if ((current == symbolsAfKeyboard || current == symbolsShiftAfKeyboard)
                    && selectKeyboardForLocale() == pashtoKeyboard) {
                switchKeyboard(pashtoKeyboard);
                updateCapsKey();
            } else if (current == farsiKeyboard || current == pashtoKeyboard) {
                switchKeyboard(symbolsAfKeyboard);
                symbolsAfKeyboard.setShifted(false);

            } else if ((current == symbolsKeyboard || current == symbolsShiftKeyboard)
                    && selectKeyboardForLocale() == pashtoLatinKeyboard) {
                switchKeyboard(pashtoLatinKeyboard);
                updateCapsKey();
            } else if (current == symbolsKeyboard || current == symbolsShiftKeyboard) {
                switchKeyboard(qwertyKeyboard);
                updateCapsKey();
            }
            else {
                switchKeyboard(symbolsKeyboard);
                symbolsKeyboard.setShifted(false);
            }

        } else if (primaryCode == -10000) {
            showEmojiPopup();

        } else if (primaryCode == 1567) {
            // These fixed-character keys append their escaped character to the composing word
            // directly. They bypass handleCharacter, so there is no shift conversion and no
            // suggestion refresh.
            composing.append("\u061F");
            getCurrentInputConnection().setComposingText(composing, 1);

        } else if (primaryCode == - 10001) {
            composing.append("\u200C");
            getCurrentInputConnection().setComposingText(composing, 1);

        } else if (primaryCode == - 10002) {
            composing.append("\u1E8B");
            getCurrentInputConnection().setComposingText(composing, 1);

        } else if (primaryCode == - 10003) {
            composing.append("\u1E8A");
            getCurrentInputConnection().setComposingText(composing, 1);

        } else {
            handleCharacter(primaryCode, keyCodes);
        }
        if (soundEnabled) {
            playClick(primaryCode);
        }
    }
    /**
     * Sends '\n' and digits as real key events and commits every other code as a single character.
     * For example, '7' is 55, so 55 − 48 + KEYCODE_0 (7) gives KEYCODE_7 (14).
     */
    private void sendKey(int keyCode) {
        switch (keyCode) {
            case '\n':
                keyCode = KeyEvent.KEYCODE_ENTER;
                break;
            default:
                if (keyCode >= '0' && keyCode <= '9') {
                    keyCode = keyCode - '0' + KeyEvent.KEYCODE_0;
                } else {
                    getCurrentInputConnection().commitText(String.valueOf((char) keyCode), 1);
                    return;
                }
                break;
        }
        sendKeyPress(keyCode);
    }

    /**
     * Shows qwerty for 22 and Pashto Latin for 11. Any other value leaves the view's keyboard
     * unchanged.
     */
    private void restoreKeyboard() {
        if (inputLanguage == 22)
            keyboardView.setKeyboard(qwertyKeyboard);
        else if (inputLanguage == 11) {
            keyboardView.setKeyboard(pashtoLatinKeyboard);
        }
    }
    /**
     * Changes only the view. The currentKeyboard field is left as it is, and the result of
     * shouldOfferSwitchingToNextInputMethod is not used.
     */
    private void switchKeyboard(LatinKeyboard keyboard) {
        inputMethodManager.shouldOfferSwitchingToNextInputMethod(getWindowToken());
        keyboardView.setKeyboard(keyboard);
    }

    /**
     * Turns a hardware key into a character using the tracked meta state, then feeds it to onKey
     * like a soft key. It returns false when no character maps or there is no connection, so
     * onKeyDown falls back to the default handling. adjustMetaAfterKeypress then drops shift and
     * alt states that are not locked, after this one key.
     */
    private boolean handleUnicodeKey(int keyCode, KeyEvent event) {
        int c = event.getUnicodeChar(MetaKeyKeyListener.getMetaState(metaState = MetaKeyKeyListener.
                handleKeyDown(metaState, keyCode, event)));
        metaState = MetaKeyKeyListener.adjustMetaAfterKeypress(metaState);
        InputConnection ic = getCurrentInputConnection();
        if (c == 0 || ic == null) {
            return false;
        }
        // A dead key reports its accent with the COMBINING_ACCENT bit set. Masking leaves the
        // plain accent character so it can be stored in composing.
        if ((c & KeyCharacterMap.COMBINING_ACCENT) != 0) {
            c = c & KeyCharacterMap.COMBINING_ACCENT_MASK;
        }
        // If the last composing character combines with the new one under getDeadChar, that last
        // character is removed and the combined character is sent instead.
        if (composing.length() > 0) {
            char accent = composing.charAt(composing.length() - 1);
            int composed = KeyEvent.getDeadChar(accent, c);
            if (composed != 0) {
                c = composed;
                composing.setLength(composing.length() - 1);
            }
        }
        onKey(c, null);
        return true;
    }

    private void switchInputMethod() {
        // Passing true restricts the switch to the subtypes of this input method.
        inputMethodManager.switchToNextInputMethod(getWindowToken(), true);
    }
    /**
     * Casts the code to a char and looks it up in the word_separators resource string.
     */
    public boolean isWordSeparator(int code) {
        String separators = getWordSeparators();
        return separators.contains(String.valueOf((char)code));
    }
    private String getWordSeparators() {
        return wordSeparators;
    }
    /**
     * Only runs when suggestions are on and the editor is not fullscreen. With a composing word,
     * it seeds the list with the typed word and starts an asynchronous lookup for the current
     * language. With no composing word, it clears the candidates.
     */
    private void updateSuggestions() {
        if (!fullscreen && suggestionEnabled) {
            if (composing.length() > 0) {
                // Look up suggestions for the word being composed
                SuggestionTask task = new SuggestionTask();
                this.suggestions = new ArrayList<>();
                suggestions.add(composing.toString());
                task.setLanguage(currentKeyboard);
                task.execute(composing.toString());
            } else {
                setSuggestions(null, false, false);
            }
        }
    }
    /**
     * doInBackground calls the shared suggestionProvider off the main thread, and onPostExecute
     * runs on the main thread. A task starts for each letter typed, and each result overwrites
     * suggestions, so the task that finishes last decides what is shown.
     */
    @SuppressLint("StaticFieldLeak")
    private class SuggestionTask extends AsyncTask<String, Void, ArrayList<String>> {
        private String language;
        @Override
        protected ArrayList<String> doInBackground(String... params) {
            return suggestionProvider.getSuggestions(params[0], language);
        }

        void setLanguage(LatinKeyboard keyboard) {
            // qwerty maps to "english" and pashtoLatin to "pashto". Any other keyboard, including
            // pashtoLatinShift, maps to "farsi".
            language = keyboard == qwertyKeyboard ? "english" : keyboard == pashtoLatinKeyboard ? "pashto" : "farsi";
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            suggestions = result;
            setSuggestions(result, true, true);
        }
    }
    /**
     * Finds the shift key on qwertyKeyboard and swaps its label for an icon that shows whether
     * shift or caps lock is active. Only the qwerty layout's shift key is changed, whichever
     * layout is on screen.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateCapsKey() {
        final List<Keyboard.Key> keys = qwertyKeyboard.getKeys();
        for (int index = 0; index < keys.size() - 1; index++) {
            Keyboard.Key key = keys.get(index);
            keyboardView.invalidateAllKeys(); // Update the key view

            if (key.codes[0] != Keyboard.KEYCODE_SHIFT) {
                continue;
            }
            key.label = null; // Remove the label

            if (keyboardView.isShifted() || capsLock) {
                key.icon = getResources().getDrawable(com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.drawable.ic_keyboard_capslock_on_24dp);
            } else {
                key.icon = getResources().getDrawable(com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.drawable.ic_keyboard_capslock_24dp);
            }
            break;
        }
    }
    /**
     * Shift behaviour depends on the layout on screen. On qwerty, a second tap within 800 ms
     * toggles caps lock. For example, a tap at t=1000 stores 1000 and shifts the layout. A tap at
     * 1500 sees 1800 > 1500, turns on capsLock, resets the stored time and keeps the layout
     * shifted. The symbols layouts and Pashto Latin swap to their paired layouts, and any other
     * layout only has the caps icon refreshed.
     */
    private void toggleShift() {
        if (keyboardView == null) {
            return;
        }
        Keyboard current = keyboardView.getKeyboard();
        if (qwertyKeyboard == current) {
            // A second shift press within 800 ms toggles caps lock
            long now = System.currentTimeMillis();
            if (lastShiftTime + 800 > now) {
                capsLock = !capsLock;
                lastShiftTime = 0;
            } else {

                lastShiftTime = now;
            }
            // When caps lock is off, the shift state is toggled. When it is on, the layout is
            // always shifted.
            keyboardView.setShifted(!capsLock && keyboardView.isShifted() ? false : true);

        } else if (current == symbolsKeyboard) {
            symbolsKeyboard.setShifted(true);
            switchKeyboard(symbolsShiftKeyboard);
            symbolsShiftKeyboard.setShifted(true);

        } else {
            if (current == symbolsAfKeyboard) {
                symbolsAfKeyboard.setShifted(true);
                switchKeyboard(symbolsShiftAfKeyboard);
                symbolsShiftAfKeyboard.setShifted(true);

            } else if (current == symbolsShiftAfKeyboard) {
                symbolsShiftAfKeyboard.setShifted(false);
                switchKeyboard(symbolsAfKeyboard);
                symbolsAfKeyboard.setShifted(false);

            } else if (current == symbolsShiftKeyboard) {
                symbolsShiftKeyboard.setShifted(false);
                switchKeyboard(symbolsKeyboard);
                symbolsKeyboard.setShifted(false);

            } else if (current == pashtoLatinKeyboard) {
                switchKeyboard(pashtoLatinShiftKeyboard);
                currentLocale = "ps_latin_AF_Shift";
                pashtoLatinKeyboard.setShifted(false);
            }else if (pashtoLatinShiftKeyboard == current) {
                switchKeyboard(pashtoLatinKeyboard);
                currentLocale = "ps_latin_AF";
                pashtoLatinShiftKeyboard.setShifted(false);
            }
        }
        updateCapsKey();
    }
    /**
     * Uppercases the code when the view is shown and shifted, then adds it to the composing word.
     * Only letters with suggestions on also refresh the shift state and the suggestions. Digits
     * and symbols that are not separators still join the composing word.
     */
    private void handleCharacter(int primaryCode, int[] keyCodes) {
        if (isInputViewShown()) {
            if (keyboardView.isShifted()) {
                primaryCode = Character.toUpperCase(primaryCode);
            }
        }
        if (isLetter(primaryCode) && suggestionEnabled) {
            composing.append((char) primaryCode);
            getCurrentInputConnection().setComposingText(composing, 1);
            updateShiftState(getCurrentInputEditorInfo());
            updateSuggestions();
        } else {
            composing.append((char) primaryCode);
            getCurrentInputConnection().setComposingText(composing, 1);
        }

    }

    /**
     * Shows the strip when there is something to show or the extract view is visible, but never
     * hides it. onFinishInput is what hides it.
     */
    public void setSuggestions(List<String> suggestions, boolean completions, boolean typedWordValid) {
        if (suggestions != null && suggestions.size() > 0 || isExtractViewShown()) {
            setCandidatesViewShown(true);
        }
        if (candidateView != null) candidateView.setSuggestions(suggestions, completions, typedWordValid);
    }

    /**
     * Empties the list in place. The candidate view is not redrawn here.
     */
    public void clearSuggestions() {
        if (suggestions != null) suggestions.clear();
    }
    /**
     * Handles hardware keys before the default handling. Back first lets keyboardView.handleBack
     * consume it. Delete with a composing word goes through onKey, so the word shrinks. Enter
     * returns false so the editor gets it. With suggestions on, other keys become composing
     * characters through handleUnicodeKey.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getRepeatCount() == 0 && keyboardView != null) {
                        if (keyboardView.handleBack()) {
                            return true;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DEL:
                    if (composing.length() > 0) {
                        onKey(Keyboard.KEYCODE_DELETE, null);
                        return true;
                    }
                    break;

                case KeyEvent.KEYCODE_ENTER:
                    return false;

                case KeyEvent.KEYCODE_SPACE:
                    // Alt+Space types "android"
                    if ((event.getMetaState() & KeyEvent.META_ALT_ON) != 0) {
                        InputConnection ic = getCurrentInputConnection();
                        if (ic != null) {
                            ic.clearMetaKeyStates(KeyEvent.META_ALT_ON);
                            sendKeyPress(KeyEvent.KEYCODE_A);
                            sendKeyPress(KeyEvent.KEYCODE_N);
                            sendKeyPress(KeyEvent.KEYCODE_D);
                            sendKeyPress(KeyEvent.KEYCODE_R);
                            sendKeyPress(KeyEvent.KEYCODE_O);
                            sendKeyPress(KeyEvent.KEYCODE_I);
                            sendKeyPress(KeyEvent.KEYCODE_D);
                            return true;
                        }
                    }
                    // fall through
                default:
                    if (suggestionEnabled && handleUnicodeKey(keyCode, event)) {
                        return true;
                    }
            }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up only updates metaState when suggestions are on, matching onKeyDown, which only
        // tracks meta state through handleUnicodeKey in that case.
        if (suggestionEnabled) {
            metaState = MetaKeyKeyListener.handleKeyUp(metaState, keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }
    /**
     * Deletes from the composing word first, then from the editor. For example, "ab" becomes "a".
     * For "a", commitText("", 0) replaces the composing region with nothing. With no composing
     * word, a DEL key event removes committed text.
     */
    private void handleBackspace() {
        int length = composing.length();
        if (length > 1) {
            composing.delete(length - 1, length);
            getCurrentInputConnection().setComposingText(composing, 1);
            updateSuggestions();
        } else if (length > 0) {
            composing.setLength(0);
            getCurrentInputConnection().commitText("", 0);
            updateSuggestions();
        } else {
            sendKeyPress(KeyEvent.KEYCODE_DEL);
        }
        updateShiftState(getCurrentInputEditorInfo());

    }

    /**
     * Only applies to the qwerty layout. Shift is on when caps lock is set or when
     * getCursorCapsMode is non-zero for the field's input type. For example, with the cursor at
     * the start of a sentence in a field with CAP_SENTENCES, the layout is shifted. A TYPE_NULL
     * field leaves caps at 0.
     */
    private void updateShiftState(EditorInfo attr) {
        if (attr != null
                && keyboardView != null && qwertyKeyboard == keyboardView.getKeyboard()) {
            int caps = 0;
            EditorInfo ei = getCurrentInputEditorInfo();
            if (ei != null && ei.inputType != InputType.TYPE_NULL) {
                caps = getCurrentInputConnection().getCursorCapsMode(attr.inputType);
            }
            keyboardView.setShifted(capsLock || caps != 0);
            updateCapsKey();
        }
    }
    /**
     * Commits the composing word before hiding, so it stays in the editor rather than being
     * dropped.
     */
    private void closeKeyboard() {
        InputConnection ic = getCurrentInputConnection();
        commitComposing(ic);
        requestHideSelf(0);
        keyboardView.closing();
    }
    /**
     * ic must be non-null whenever composing is non-empty. The call to updateSuggestions after the
     * reset clears the candidates.
     */
    private void commitComposing(InputConnection ic) {
        if (composing.length() > 0) {
            ic.commitText(composing, 1);
            composing.setLength(0);
            updateSuggestions();
        }
    }

    @Override
    public void onText(CharSequence text) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        // The batch edit makes committing the composing word and inserting the new text reach the
        // editor as one change.
        ic.beginBatchEdit();
        if (composing.length() > 0) {
            commitComposing(ic);
        }
        ic.commitText(text, 1);
        ic.endBatchEdit();
        updateShiftState(getCurrentInputEditorInfo());
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        // The cursor moved away from the composing text: drop it
        if (composing.length() > 0 && (newSelStart != candidatesEnd || newSelEnd != candidatesEnd)) {
            composing.setLength(0);
            updateSuggestions();
            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                ic.finishComposingText();
            }
        }
    }

    /**
     * Maps the subtype's locale tag to a layout, and updates currentLocale, currentKeyboard and
     * the view. Unknown tags fall back to en_US and qwerty. INPUT_LANGUAGE is not saved, so the
     * next onStartInput may pick a different layout.
     */
    @Override
    public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype subtype) {
        keyboardView.setSubtypeOnSpaceKey(subtype);
        String languageTag = subtype.getLocale();
        LatinKeyboard currentKeyboard;
        switch (languageTag) {
            case "ps_latin_AF":
                currentLocale = "ps_latin_AF";
                currentKeyboard = pashtoLatinKeyboard;
                break;
            case "fa_AF":
                currentLocale = "fa_AF";
                currentKeyboard = farsiKeyboard;
                break;
            case "ps_AF":
                currentLocale = "ps_AF";
                currentKeyboard = pashtoKeyboard;
                break;
            default:
                currentLocale = "en_US";
                currentKeyboard = qwertyKeyboard;
                break;
        }
        this.currentKeyboard = currentKeyboard;
        switchKeyboard(currentKeyboard);



    }

    /**
     * Uses the same tag-to-layout mapping for the current subtype without touching the view. It
     * still overwrites currentLocale and currentKeyboard as a side effect.
     */
    private LatinKeyboard selectKeyboardForLocale() {
        InputMethodSubtype currentInputMethodSubtype = inputMethodManager.getCurrentInputMethodSubtype();
        String languageTag = currentInputMethodSubtype.getLocale();
        LatinKeyboard currentKeyboard;
        switch (languageTag) {
            case "ps_latin_AF":
                currentLocale = "ps_latin_AF";
                currentKeyboard = pashtoLatinKeyboard;
                break;
            case "fa_AF":
                currentLocale = "fa_AF";
                currentKeyboard = farsiKeyboard;
                break;
            case "ps_AF":
                currentLocale = "ps_AF";
                currentKeyboard = pashtoKeyboard;
                break;
            default:
                currentLocale = "en_US";
                currentKeyboard = qwertyKeyboard;
                break;
        }
        this.currentKeyboard = currentKeyboard;

        return this.currentKeyboard;
    }

    public void pickDefaultSuggestion() {
        pickSuggestion(0);
    }

    /**
     * In fullscreen, commits the editor's completion at the index, with a bounds check. Otherwise
     * it replaces the composing word with suggestions.get(index) plus a space and commits it. For
     * example, with suggestions ["sal", …], index 0 commits "sal ". The index must be within the
     * suggestion list.
     */
    public void pickSuggestion(int index) {
        if (fullscreen && completions != null && index >= 0 && index < completions.length) {
            CompletionInfo ci = completions[index];
            getCurrentInputConnection().commitCompletion(ci);
            if (candidateView != null) {
                candidateView.clear();
            }
            updateShiftState(getCurrentInputEditorInfo());
        } else if (composing.length() > 0) {
            composing.setLength(index);
            composing = new StringBuilder(suggestions.get(index) + " ");
            commitComposing(getCurrentInputConnection());
        }
    }

    /**
     * Only used in fullscreen. A null array clears the candidates, and null entries are skipped
     * when the texts are copied.
     */
    @Override
    public void onDisplayCompletions(CompletionInfo[] completions) {
        if (fullscreen) {
            this.completions = completions;
            if (completions == null) {
                setSuggestions(null, false, false);
                return;
            }

            List<String> stringList = new ArrayList<>();
            for (CompletionInfo ci : completions) {
                if (ci != null)
                    stringList.add(ci.getText().toString());
            }
            setSuggestions(stringList, true, true);
        }
    }


    /**
     * apply() writes to disk asynchronously but updates the in-memory preferences at once. The
     * next onStartInput therefore already reads the new value.
     */
    public void saveInputLanguage(int keyboard) {
        prefsEditor = prefs.edit();
        prefsEditor.putInt("INPUT_LANGUAGE", keyboard);
        prefsEditor.apply();
    }
    /**
     * Reloads the background for the stored theme_key, which must be between 0 and 24.
     * onCreateInputView and onStartInputView both call it.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void applyTheme() {
        try {
            backgroundDrawable = getResources().getDrawable(backgroundIds[prefs.getInt("theme_key", 0)]);
            keyboardView.setBackground(backgroundDrawable);

        } catch (OutOfMemoryError error) {
            // Keep the current background if the image cannot be loaded
        }
    }

    /**
     * Created in onCreateInputView and sized to the keyboard's height.
     */
    KeyboardPopup keyboardPopup;
    /**
     * Previews are switched back on for each press, then turned off again for shift, delete, mode
     * change, the emoji key, the input method switch key and space (32).
     */
    @Override
    public void onPress(int primaryCode) {
        keyboardView.setPreviewEnabled(true);
         if (primaryCode == Keyboard.KEYCODE_SHIFT || primaryCode == Keyboard.KEYCODE_DELETE ||
                primaryCode == Keyboard.KEYCODE_MODE_CHANGE || primaryCode == -10000 ||
                primaryCode == -101 || primaryCode == 32) {
            keyboardView.setPreviewEnabled(false);
        }
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    /**
     * A left swipe deletes like the delete key. A right swipe picks the first completion only in
     * fullscreen, and a down swipe commits and closes.
     */
    @Override
    public void swipeLeft() {
        handleBackspace();
    }

    @Override
    public void swipeRight() {
        if (fullscreen)  pickDefaultSuggestion();
    }

    @Override
    public void swipeDown() {
        closeKeyboard();
    }

    @Override
    public void swipeUp() {

    }
    /**
     * Returns the token of the input method's window for the InputMethodManager calls. It returns
     * null when the dialog or its window is missing.
     */
    public IBinder getWindowToken() {
        Dialog dialog = getWindow();
        if (dialog == null)
            return null;
        Window window = dialog.getWindow();
        if (window == null)
            return null;
        WindowManager.LayoutParams params = window.getAttributes();
        return params.token;
    }

    /**
     * Inflates a new emoji popup on every call and shows it at the bottom, as tall as the current
     * keyboard. Tapping an emoji appends it and commits at once, the backspace key reuses
     * handleBackspace, and onClose dismisses the popup when it is showing.
     */
    public void showEmojiPopup() {
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            final View root = inflater.inflate(com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.layout.emoji_listview_layout, null);
            emojiPopup = new KeyboardPopup(root, SoftKeyboard.this);
            emojiPopup.initSize();
            emojiPopup.setSize(ViewGroup.LayoutParams.MATCH_PARENT, keyboardView.getKeyboard().getHeight());
            emojiPopup.showAtLocation(keyboardView.getRootView(), Gravity.BOTTOM, 0, 0);
            emojiPopup.setOnOpenCloseListener(new KeyboardPopup.OnOpenCloseListener() {
                @Override
                public void onOpen(int height) {
                }

                @Override
                public void onClose() {
                    if (emojiPopup.isShowing()) {
                        emojiPopup.dismiss();
                    }
                }
            });

            emojiPopup.setOnEmojiClickListener(new EmojiGrid.OnEmojiClickListener() {
                @Override
                public void onEmojiClick(Emoji emoji) {
                    composing.append(emoji.getText());
                    commitComposing(getCurrentInputConnection());
                }

            });

            emojiPopup.setOnBackspaceClickListener(new KeyboardPopup.OnBackspaceClickListener() {
                @Override
                public void onBackspaceClick(View clickedView) {
                    handleBackspace();
                }
            });
        }
    }
    /**
     * Replaced by a new popup each time showEmojiPopup runs.
     */
    private KeyboardPopup emojiPopup = null;

    /**
     * Converts the screen width from pixels to dp for the adaptive banner. For example, 1080 px at
     * density 2.625 gives 411.43, which is truncated to 411 dp.
     */
    private AdSize getBannerAdSize() {
        // Determine the screen width in dp to use for the ad.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    /**
     * Null until a load succeeds, and set back to null when a load fails.
     */
    private AdManagerInterstitialAd interstitialAd;
    /**
     * Shows the interstitial with the context field as the host activity only when one has loaded.
     * Otherwise it just logs.
     */
    public void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show((Activity) context);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }
    /**
     * Loads asynchronously, and the callbacks store the loaded ad, or null on failure, in
     * interstitialAd.
     */
    public void loadInterstitialAd(){
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();

        AdManagerInterstitialAd.load(SoftKeyboard.this,getString(com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R.string.interstitial_unitID), adRequest,
                new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.d("ContentValues", loadAdError.toString());
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(AdManagerInterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i("ContentValues", "onAdLoaded");
                    }

                });

    }



}
