/*
 * A plain data holder for one option: its text, an optional pager, the item rectangle, a selection
 * flag, and a spacing that defaults to 3.
 */
package unnamed;

public final class OptionItem {
    public TextPager textBox;
    public String text;
    public int x;
    public int y;
    public int width;
    public int height;
    public int spacing;
    public boolean selected;
    private byte kind;

    public OptionItem() {
        this.textBox = null;
        this.text = null;
        this.x = 0;
        this.y = 0;
        this.width = 0;
        this.height = 0;
        this.spacing = 3;
        this.selected = false;
        this.kind = 0;
    }
}
