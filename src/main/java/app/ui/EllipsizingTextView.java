package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import au.com.dradetro.android.espresso.R;

/**
 * Extension to text view that, when the single-line text is ellipsized, 
 * switches to two lines and sets the text size from the medium text 
 * appearance style.
 */
public class EllipsizingTextView extends TextView
{
    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public EllipsizingTextView(Context context)
    {
        super(context);
    }

    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The first pass lays out the text with the current settings, so the last line can be
        // checked for an ellipsis.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // test single line text output size
        Layout layout = getLayout();
        if (layout != null)
        {
            int lines = layout.getLineCount();
            if (lines > 0)
            {
                // Only the last line is checked. A nonzero ellipsis count there means the text was
                // cut short.
                if (layout.getEllipsisCount(lines - 1) > 0)
                {
                    // set double-line layout
                    setSingleLine(false);
                    setMaxLines(2);
                    // set text size according to the medium text appearance
                    TypedArray appearance = getContext().obtainStyledAttributes(null, 
                    		R.styleable.TextAppearance, android.R.attr.textAppearanceMedium, 
                    		android.R.style.TextAppearance_Medium);
                    // A size of 0 means the medium appearance defines no text size, so the current
                    // size is kept.
                    int textSize = 0;
                    if ((textSize = appearance.getDimensionPixelSize(
                            R.styleable.TextAppearance_android_textSize, 0)) != 0)
                    {
                        // The unit is pixels because getDimensionPixelSize has already converted
                        // the dimension.
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    }
                    // The TypedArray must be recycled once it has been read.
                    appearance.recycle();
    
                    // Line count and text size have changed, so the view is measured again. The
                    // view stays multi-line afterwards, and a later measure that still ellipsizes
                    // repeats these steps.
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        }
    }
}
