/*
 * A GridView whose items come straight from the string array R.array.emoji, each shown in the
 * platform's one-line list item. Clicks become Emoji objects built from the clicked string, so a
 * listener receives the text to commit, not a position.
 */
package popup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R;

import emoji.Emoji;

/**
 * The grid of the emoji popup, showing the emoji of res/values/emoji.xml.
 */
public class EmojiGrid extends GridView {

    public interface OnEmojiClickListener {
        void onEmojiClick(Emoji emoji);
    }

    public EmojiGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                context.getResources().getStringArray(R.array.emoji)));
    }

    public void setOnEmojiClickListener(OnEmojiClickListener listener) {
        // Replaces any item click listener set earlier, and reads the clicked string back from the
        // adapter by position.
        setOnItemClickListener((parent, view, position, id) ->
                listener.onEmojiClick(new Emoji((String) getItemAtPosition(position))));
    }
}
