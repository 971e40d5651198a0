/*
 * Mutable holder for a single int position, readable and writable within the package.
 */
package app.ui;

public final class PositionHolder {
    int position;
}
