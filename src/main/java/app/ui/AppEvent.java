package app.ui;

/**
 * An event of the POS hardware posted on the App bus: code tells which event it is, selected
 * carries its yes/no outcome and label its text, such as a scanned code.
 */
public class AppEvent {
    public final int code;
    public final boolean selected;
    public final String label;

    public AppEvent(int code, boolean selected, String label) {
        this.code = code;
        this.selected = selected;
        this.label = label;
    }
}
