package app.ui;

/**
 * The outcome of a print through the StarIO port (PrinterUtil.printBytes): code 1 printer
 * offline or failed, 2 paper empty, 4 cover open, 7 no printer. Same shape as StarEvent and
 * AppEvent.
 */
public final class PrinterEvent {
    public final int code;
    public final boolean selected;
    public final String label;

    /** The state named by code has happened, so selected is true. */
    public PrinterEvent(int code, String label) {
        this.code = code;
        this.selected = true;
        this.label = label;
    }
}
