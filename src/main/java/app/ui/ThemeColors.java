package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.util.TypedValue;

/**
 * Helpers for resolving colours from the current theme.
 */
public final class ThemeColors {

    /**
     * Per-thread {@link TypedValue} reused when resolving theme attributes.
     */
    private static final ThreadLocal<TypedValue> typedValueHolder = new ThreadLocal<>();

    // Some common state_* attributes (cached for convenience)
    static final int[] STATE_DISABLED                = new int[] { -android.R.attr.state_enabled };
    static final int[] STATE_FOCUSED                 = new int[] { android.R.attr.state_focused };
    static final int[] STATE_ACTIVATED               = new int[] { android.R.attr.state_activated };
    static final int[] STATE_PRESSED                 = new int[] { android.R.attr.state_pressed };
    static final int[] STATE_CHECKED                 = new int[] { android.R.attr.state_checked };
    static final int[] STATE_SELECTED                = new int[] { android.R.attr.state_selected };
    /**
     * A negated attribute matches only when that state is absent, so this matches when neither
     * pressed nor focused.
     */
    static final int[] STATE_NOT_PRESSED_NOT_FOCUSED = new int[] { -android.R.attr.state_pressed, -android.R.attr.state_focused };
    /**
     * An empty state set matches every state, so it must come last in any state list.
     */
    static final int[] STATE_EMPTY                   = new int[0];

    /**
     * Reused array holding the attribute ID to resolve. Access to it is not synchronized.
     */
    private static final int[] attrBuffer = new int[1];

    /**
     * Creates a {@link ColorStateList} consisting of only two colours - one for the disabled
     * state, and another for every other state (i.e. "empty" state).
     */
    public static ColorStateList createColorStateList(int enabledColor, int disabledColor) {
        // ColorStateList takes the first matching set, so STATE_DISABLED must precede STATE_EMPTY;
        // swapped, every state would get enabledColor.
        return new ColorStateList(
                                  new int[][] { STATE_DISABLED, STATE_EMPTY },
                                  new int[] { disabledColor, enabledColor });
    }

    /**
     * Resolves a colour attribute from the current context's theme.
     */
    public static int resolveThemeColor(Context context, int attrRes) {
        // attrBuffer is shared by every caller, so calls must not run at the same time on
        // different threads.
        attrBuffer[0] = attrRes;
        TypedArray a = context.obtainStyledAttributes(null, attrBuffer);
        try {
            // An undefined attribute yields 0, which is fully transparent black.
            return a.getColor(0, 0);
        }
        finally {
            // Recycling in finally returns the TypedArray even when reading the colour throws.
            a.recycle();
        }
    }

    /**
     * Resolves a {@link ColorStateList} from the current context's theme.
     */
    public static ColorStateList resolveThemeColorStateList(Context context, int attrRes) {
        attrBuffer[0] = attrRes;
        TypedArray a = context.obtainStyledAttributes(null, attrBuffer);
        try {
            // This can be null when the attribute holds no colour; getDisabledThemeColor checks
            // for that.
            return a.getColorStateList(0);
        }
        finally {
            a.recycle();
        }
    }

    /**
     * Similar to {@link #resolveThemeColor(Context, int)} but returns the *disabled* color
     * from a theme colour spec.
     * <p>
     * Attempts to resolve the color specified in {@code attrRes}, first considering if it's defined
     * as a {@link ColorStateList} and providing its disabled variant; otherwise it'll fall back to
     * manually modulating the alpha of the theme colour with the theme {@code disabledAlpha} value.
     */
    public static int getDisabledThemeColor(Context context, int attrRes) {
        ColorStateList csl = resolveThemeColorStateList(context, attrRes);
        if (csl != null && csl.isStateful()) {
            // If no entry matches the disabled state, the list's default colour is returned.
            return csl.getColorForState(STATE_DISABLED, csl.getDefaultColor());
        }
        else {
            // If the theme colour isn't a stateful ColorStateList, scale its alpha
            // by the theme's disabledAlpha instead
            TypedValue tv = typedValueHolder.get();
            // One TypedValue is created lazily for each thread and then reused.
            if (tv == null) {
                tv = new TypedValue();
                typedValueHolder.set(tv);
            }
            context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, tv, true);
            final float disabledAlpha = tv.getFloat();
            return modulateAlpha(context, attrRes, disabledAlpha);
        }
    }

    /**
     * Helper utility for modulating the alpha component of a theme color resolved with {@code attrRes}.
     * Used internally within {@link #getDisabledThemeColor(Context, int)}.
     */
    static int modulateAlpha(Context context, int attrRes, float alphaMod) {
        int baseColor = resolveThemeColor(context, attrRes);
        // For example, alpha 255 with alphaMod 0.5 gives 127.5, which rounds to 128.
        int modAlpha = Math.round(Color.alpha(baseColor) * alphaMod);
        return ColorUtils.setAlphaComponent(baseColor, modAlpha);
    }

}
