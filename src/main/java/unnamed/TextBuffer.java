/*
 * Collects appended text in a public StringBuffer.
 */
package unnamed;

public final class TextBuffer {
    public StringBuffer buffer = new StringBuffer();

    public final void append(String text) {
        this.buffer.append(text);
    }
}
