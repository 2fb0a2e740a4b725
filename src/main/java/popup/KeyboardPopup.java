/*
 * Wraps an inflated view in a PopupWindow and wires that view's buttons to listeners by view id.
 * The listener setters look up emoji_letters, emoji_grid and emoji_delete in the root. They can
 * therefore be used only while the root is the emoji layout, because findViewById returns null for
 * an id the layout lacks. The size is set separately, either through initSize or through setSize.
 */
package popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.inputmethod.nuer.thok.naath.keyboard.nuerkeyboard.infra.R;

/**
 * A popup over the keys. Shown with layout emoji_listview_layout it is the emoji popup: its grid, its
 * delete key, and a letters key that closes it.
 */
public class KeyboardPopup extends PopupWindow {

    public interface OnOpenCloseListener {
        void onOpen(int height);

        void onClose();
    }

    public interface OnBackspaceClickListener {
        void onBackspaceClick(View clickedView);
    }

    /**
     * The inflated content, kept so that the listener setters can find their buttons in it.
     */
    private final View root;

    public KeyboardPopup(View root, Context context) {
        super(context);
        this.root = root;
        setContentView(root);
    }

    /**
     * The default size: as wide as the screen and as high as its content.
     */
    public void initSize() {
        setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public void setOnOpenCloseListener(OnOpenCloseListener listener) {
        // Only the letters key is connected here, and it reports onClose. The popup does not
        // dismiss itself in this class, so closing is left to the listener.
        root.findViewById(R.id.emoji_letters).setOnClickListener(v -> listener.onClose());
    }

    public void setOnEmojiClickListener(EmojiGrid.OnEmojiClickListener listener) {
        ((EmojiGrid) root.findViewById(R.id.emoji_grid)).setOnEmojiClickListener(listener);
    }

    public void setOnBackspaceClickListener(OnBackspaceClickListener listener) {
        // The method reference passes the tapped delete view on to the listener.
        root.findViewById(R.id.emoji_delete).setOnClickListener(listener::onBackspaceClick);
    }
}
