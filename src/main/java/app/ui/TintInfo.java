/*
 * Holds a tint color list and blend mode, each with a flag recording whether it has been set.
 */
package app.ui;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

public final class TintInfo {
    public ColorStateList tintList;
    public PorterDuff.Mode tintMode;
    public boolean hasTintMode;
    public boolean hasTintList;
}
