package app.ui;

/**
 * A Star printer or scanner state change posted on App's bus: code says which (0 connected,
 * 1 connect failure, 2 paper empty, 3 paper near empty, 4 cover open, 5 cover closed, 6 online,
 * 7 offline, 8 to 10 scanner, 11 and 12 cash drawer, 13 scanned data in label). Same shape as
 * AppEvent and PrinterEvent.
 */
public final class StarEvent {
    public final int code;
    public final boolean selected;
    public final String label;

    /** The state named by code has happened, so selected is true. */
    public StarEvent(int code, String label) {
        this.code = code;
        this.selected = true;
        this.label = label;
    }
}
