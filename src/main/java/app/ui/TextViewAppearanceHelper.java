/*
 * Applies all-caps and text color settings to a TextView from its XML attributes or from a text
 * appearance style. loadFromAttributes reads the textAppearance style first and the view's own
 * textAllCaps second, so the later value wins. It then gives a plain color a disabled state.
 * loadFromStyle reads only textAllCaps.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.support.v7.text.AllCapsTransformationMethod;
import android.widget.TextView;

import au.com.dradetro.android.espresso.R;

class TextViewAppearanceHelper {
    /**
     * Each array holds one attribute, so index 0 of the TypedArrays built from them reads that
     * attribute.
     */
    private static final int[] textAppearanceAttrs = new int[]{
            android.R.attr.textAppearance
    };
    private static final int[] allCapsAttrs = new int[]{
            R.attr.textAllCaps
    };
    private final TextView textView;

    TextViewAppearanceHelper(TextView textView) {
        this.textView = textView;
    }

    void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        Context context = this.textView.getContext();
        TypedArray textAppearanceAttributes = context.obtainStyledAttributes(attrs, textAppearanceAttrs, defStyleAttr, 0);
        // -1 marks a missing textAppearance; the TypedArray is recycled as soon as the id is read.
        int ap = textAppearanceAttributes.getResourceId(0, -1);
        textAppearanceAttributes.recycle();
        if (ap != -1) {
            TypedArray a = context.obtainStyledAttributes(ap, R.styleable.TextAppearance);
            if (a.hasValue(R.styleable.TextAppearance_textAllCaps)) {
                setAllCaps(a.getBoolean(R.styleable.TextAppearance_textAllCaps, false));
            }
            a.recycle();
        }
        TypedArray allCapsAttributes = context.obtainStyledAttributes(attrs, allCapsAttrs, defStyleAttr, 0);
        if (allCapsAttributes.hasValue(0)) {
            setAllCaps(allCapsAttributes.getBoolean(0, false));
        }
        allCapsAttributes.recycle();
        ColorStateList textColors = this.textView.getTextColors();
        // Only a single, non-stateful color is replaced. It becomes a state list of that default
        // plus a disabled color from textColorSecondary, taken through the disabled-theme helper
        // before API 21 and resolved directly on 21 and up.
        if (textColors != null && !textColors.isStateful()) {
            int defaultColor = textColors.getDefaultColor();
            int disabledColor;
            if (Build.VERSION.SDK_INT < 21) {
                disabledColor = ThemeColors.getDisabledThemeColor(context, android.R.attr.textColorSecondary);
            } else {
                disabledColor = ThemeColors.resolveThemeColor(context, android.R.attr.textColorSecondary);
            }
            this.textView.setTextColor(ThemeColors.createColorStateList(defaultColor, disabledColor));
        }
    }

    void loadFromStyle(Context context, int resId) {
        TypedArray a = context.obtainStyledAttributes(resId, allCapsAttrs);
        if (a.hasValue(0)) {
            setAllCaps(a.getBoolean(0, false));
        }
        a.recycle();
    }

    void setAllCaps(boolean allCaps) {
        // false installs no transformation method at all, which also removes any method set
        // earlier.
        this.textView.setTransformationMethod(allCaps ? new AllCapsTransformationMethod(this.textView.getContext()) : null);
    }
}
