/*
 * Wraps one emoji string in an immutable value that the grid passes to its click listener.
 */
package emoji;

/**
 * One emoji of the emoji popup.
 */
public class Emoji {

    private final String text;

    public Emoji(String text) {
        this.text = text;
    }

    /**
     * The text that typing this emoji commits.
     */
    public String getText() {
        return text;
    }
}
