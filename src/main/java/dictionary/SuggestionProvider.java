/*
 * Stores every line of the English, Pashto and Farsi raw word lists as a (word, language) row in a
 * table named words inside dictionary.db, and answers prefix lookups against it. The table is
 * filled only in onCreate, which SQLiteOpenHelper runs the first time the database is opened.
 * Lookups open the database lazily through getReadableDatabase.
 */
package dictionary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The word lists of res/raw in an SQLite table, filled when the database is first created.
 */
public class SuggestionProvider extends SQLiteOpenHelper {

    /**
     * LANGUAGES and WORD_LISTS are parallel: index i pairs a language name with its raw resource,
     * so both arrays must keep the same length and order.
     */
    private static final String[] LANGUAGES = {"english", "pashto", "farsi"};
    private static final int[] WORD_LISTS = {R.raw.english, R.raw.pashto, R.raw.farsi};

    private final Context context;

    public SuggestionProvider(Context context) {
        // Version 1, with no cursor factory.
        super(context, "dictionary.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no index and no uniqueness rule, so a line repeated in a word list becomes
        // a repeated row and a repeated suggestion.
        db.execSQL("CREATE TABLE words (word TEXT NOT NULL, language TEXT NOT NULL)");
        for (int i = 0; i < LANGUAGES.length; i++) {
            // Each list is decoded as UTF-8, which the Pashto and Farsi scripts need.
            // try-with-resources closes the stream even when a read fails.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getResources().openRawResource(WORD_LISTS[i]), StandardCharsets.UTF_8))) {
                String word;
                while ((word = reader.readLine()) != null) {
                    ContentValues values = new ContentValues();
                    // Lines are trimmed, so stray spaces or a trailing carriage return are not
                    // stored; an empty line still inserts an empty word.
                    values.put("word", word.trim());
                    values.put("language", LANGUAGES[i]);
                    db.insert("words", null, values);
                }
            } catch (IOException e) {
                // onCreate cannot throw a checked IOException, so a read failure is rethrown
                // unchecked and the database open that triggered creation fails.
                throw new UncheckedIOException(e);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The words of the language that start with what is typed. Synchronized like close(), so a field
     * that closes the provider waits for a lookup running in the background.
     */
    public synchronized ArrayList<String> getSuggestions(String typed, String language) {
        // Returns an empty list, never null, when nothing matches.
        ArrayList<String> words = new ArrayList<>();
        // The values are bound as parameters, not pasted into the SQL. The first length(typed)
        // characters are compared with typed, so "th" matches "the" and "think" but not "athe". An
        // empty typed string matches every word of the language. ORDER BY uses SQLite's default
        // binary collation. The cursor is closed by the try block.
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT word FROM words WHERE language = ? AND substr(word, 1, length(?)) = ? ORDER BY word",
                new String[]{language, typed, typed})) {
            while (cursor.moveToNext()) {
                words.add(cursor.getString(0));
            }
        }
        return words;
    }
}
