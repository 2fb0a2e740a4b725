/*
 * A Robolectric harness that acts as the system's input-method manager. It builds a focused
 * EditText in a plain activity, creates the real SoftKeyboard service, gives it a window token,
 * then binds and starts input on the field's connection and shows the input window. After start,
 * type turns a string into touches on the centres of matching keys, while labels and suggestions
 * read back what the keyboard shows. Most steps end by draining the main looper, so work the
 * service posts is done before the next call. start must run before any other instance method.
 */
package com.bribevio.afghankeyboard.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.inputmethodservice.Keyboard;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start: does what Android's input-method manager does for a keyboard, then taps keys as a finger
 * would. mvn -q test-compile exec:java@keyboard -Dkeys="hello " [-Dinput=number|phone|datetime|password|email]
 * [-Dsubtype=en_US]; without -Dkeys it types each line of standard input. {N} taps the key whose code is N.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardHost {

    /**
     * These fields are set by start, replaced by each later call to it, and read by the other
     * methods.
     */
    SoftKeyboard service;
    EditText editText;
    InputMethod inputMethod;
    EditorInfo editorInfo;
    InputConnection ic;

    /** Creates the real service and hands it an editor of the given type, with the subtype of that locale. */
    void start(int inputType, String subtypeLocale) {
        // Any AsyncTask the service starts runs inline on the calling thread, so its result is in
        // place when the next step checks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        editText = new EditText(app);
        editText.setInputType(inputType);
        app.setContentView(editText);
        editText.requestFocus();
        ((ShadowViewRootImpl) Shadow.extract(editText.getViewRootImpl())).callWindowFocusChanged(true); // the app's window has the focus
        service = Robolectric.setupService(SoftKeyboard.class);
        // The subtype is made current before input starts, so it is already in place when the
        // field starts.
        currentSubtype(subtypeLocale);
        inputMethod = (InputMethod) service.onCreateInputMethodInterface();
        IBinder token = new Binder();
        // When attachToken throws, the fallback stores the token in the service's mToken field and
        // hands it to the window by reflection, so the window still has a token before showWindow.
        try {
            inputMethod.attachToken(token);
        } catch (IllegalStateException e) { // the window wants a display area that Robolectric has not
            ReflectionHelpers.setField(service, "mToken", token);
            ReflectionHelpers.callInstanceMethod(service.getWindow(), "setToken", ClassParameter.from(IBinder.class, token));
        }
        editorInfo = new EditorInfo();
        // onCreateInputConnection fills editorInfo from the EditText, including its input type;
        // restart reuses this same object.
        ic = editText.onCreateInputConnection(editorInfo);
        // The binding carries the test process's own uid and pid.
        inputMethod.bindInput(new InputBinding(ic, new Binder(), Process.myUid(), Process.myPid()));
        inputMethod.startInput(ic, editorInfo);
        service.showWindow(true);
        idle();
    }

    /** Starts the same field again, as the system does when the app changes it (editorInfo). */
    void restart() {
        // Changes made to editorInfo since start, such as new imeOptions, reach the service
        // through this call.
        inputMethod.restartInput(ic, editorInfo);
        idle();
    }

    /** Makes the subtype of that locale the current one, as the user's choice in the system does. */
    void changeSubtype(String locale) {
        inputMethod.changeInputMethodSubtype(currentSubtype(locale));
    }

    /** Makes the subtype of that locale the system's current one, and returns it. */
    private InputMethodSubtype currentSubtype(String locale) {
        InputMethodSubtype subtype = subtype(service, locale);
        // From here on, the shadow InputMethodManager reports this subtype as the current one.
        shadowOf((InputMethodManager) service.getSystemService(Context.INPUT_METHOD_SERVICE)).setCurrentInputMethodSubtype(subtype);
        return subtype;
    }

    /** The subtype of res/xml/method.xml with that locale, or its first without one. */
    static InputMethodSubtype subtype(Context context, String locale) {
        // Finds this package's own input-method service by the standard action, then builds
        // InputMethodInfo from its metadata to read the declared subtypes.
        Intent intent = new Intent("android.view.InputMethod").setPackage(context.getPackageName());
        try {
            InputMethodInfo info = new InputMethodInfo(context,
                    context.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA).get(0));
            for (int i = 0; i < info.getSubtypeCount(); i++) {
                if (info.getSubtypeAt(i).getLocale().equals(locale)) {
                    return info.getSubtypeAt(i);
                }
            }
            // An unmatched locale falls back to the first declared subtype, and so does the empty
            // locale that start is given by default.
            return info.getSubtypeAt(0);
        } catch (Exception e) {
            // Any failure, including a metadata parse error, surfaces as an unchecked
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    static void idle() {
        // Runs every task queued on the paused main looper, including tasks posted by the service.
        shadowOf(Looper.getMainLooper()).idle();
    }

    LatinKeyboardView keyboardView() {
        // Reads the service's private field by reflection, so renaming that field breaks every
        // caller.
        return ReflectionHelpers.getField(service, "keyboardView");
    }

    /** Taps the key of that code on the keyboard shown; false when it has none. */
    boolean tap(int code) {
        LatinKeyboardView view = keyboardView();
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            // Only the first key whose first code matches is tapped.
            if (key.codes[0] == code) {
                // Touch coordinates are local to the view, so the view's padding is added to the
                // key's position. For a key at x 100, width 60, with 10 px of left padding, x is
                // 100 + 10 + 30 = 140.
                float x = view.getPaddingLeft() + key.x + key.width / 2f;
                float y = view.getPaddingTop() + key.y + key.height / 2f;
                long time = SystemClock.uptimeMillis();
                // A down event and an up event 50 ms apart make one tap; both share the same down
                // time, as one gesture requires.
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
                idle();
                return true;
            }
        }
        return false;
    }

    /** Taps the key of each character, and of each {N}; a key that the keyboard shown lacks is reported. */
    void type(String keys) {
        // Each match is either {N}, with an optional minus sign, or one character. DOTALL lets the
        // dot match a newline too. For example, "a{-5}" yields the codes 97 and then -5.
        Matcher m = Pattern.compile("\\{(-?\\d+)}|.", Pattern.DOTALL).matcher(keys);
        while (m.find()) {
            // A character outside braces taps the key whose code is its char value, so 'a' taps
            // code 97.
            int code = m.group(1) != null ? Integer.parseInt(m.group(1)) : m.group().charAt(0);
            if (!tap(code)) {
                // A missing key only prints a message; the rest of the string is still tapped.
                System.out.println("no key for " + m.group() + " on the keyboard shown");
            }
        }
    }

    /** The labels of the keyboard shown, a line a row; a key drawn with an icon shows its code. */
    String labels() {
        StringBuilder rows = new StringBuilder();
        // y starts at -1, so the first key gets no separator. Later keys add a space while key.y
        // is unchanged and a newline when it changes, so rows q w and a print as "q w\na".
        int y = -1;
        for (Keyboard.Key key : keyboardView().getKeyboard().getKeys()) {
            // A key without a label prints its code, so a shift key drawn with an icon shows as
            // {-1}.
            rows.append(key.y == y ? " " : y < 0 ? "" : "\n").append(key.label != null ? key.label : "{" + key.codes[0] + "}");
            y = key.y;
        }
        return rows.toString();
    }

    /** The words in the suggestion strip. */
    List<String> suggestions() {
        List<String> words = new ArrayList<>();
        CandidateView candidates = ReflectionHelpers.getField(service, "candidateView");
        // Depends on CandidateView keeping its words in one LinearLayout child.
        LinearLayout strip = (LinearLayout) candidates.getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            words.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        return words;
    }

    /**
     * Maps the -Dinput names to input types; any other name, including the default "text", gives
     * plain text.
     */
    static int inputType(String name) {
        switch (name) {
            case "number": return InputType.TYPE_CLASS_NUMBER;
            case "phone": return InputType.TYPE_CLASS_PHONE;
            case "datetime": return InputType.TYPE_CLASS_DATETIME;
            case "password": return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            case "email": return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            default: return InputType.TYPE_CLASS_TEXT;
        }
    }

    @Test
    public void run() throws Exception {
        // Without -Dsubtype the locale is empty, which selects the first declared subtype.
        start(inputType(System.getProperty("input", "text")), System.getProperty("subtype", ""));
        String keys = System.getProperty("keys");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // With -Dkeys the loop runs once and then sets line to null; without it, lines are read
        // until standard input ends.
        for (String line = keys != null ? keys : in.readLine(); line != null; line = keys != null ? null : in.readLine()) {
            type(line);
            System.out.println("editor: \"" + editText.getText() + "\"\nkeyboard:\n" + labels() + "\nsuggestions: " + suggestions());
        }
    }

    public static void main(String[] args) {
        // Runs the class through JUnit, so the Robolectric runner sets up the environment that run
        // needs.
        org.junit.runner.Result result = new JUnitCore().run(KeyboardHost.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // The exit code is 0 only when run passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
