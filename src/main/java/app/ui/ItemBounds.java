/*
 * Holds a label and the left, top, right and bottom edges of a rectangle as floats, plus a tag
 * that starts null.
 */
package app.ui;

public final class ItemBounds {
    String label;
    private String tag = null;
    float left;
    float top;
    float right;
    float bottom;

    public ItemBounds(String label, float left, float top, float right,
                      float bottom) {
        this.label = label;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
