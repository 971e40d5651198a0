/*
 * Draws layers held in a shared DualDrawableState. In single mode it draws only the single
 * drawable; otherwise it draws the first drawable and, when showSecond is set, the second one on
 * top. Because the state is read on each draw, changes to it show up on the next redraw.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

class SwitchableDrawable extends Drawable {
    final DualDrawableState owner;

    public SwitchableDrawable(DualDrawableState owner) {
      this.owner = owner;
    }

    @Override
    public void draw(Canvas canvas) {
      // Null layers are skipped, so an unset drawable draws nothing instead of failing.
      if (owner.singleMode) {
        if (owner.singleDrawable !=null) {
          owner.singleDrawable.draw(canvas);
        }
      } else {
        if (owner.firstDrawable != null) {
          owner.firstDrawable.draw(canvas);
        }

        // The second layer is drawn after the first, so it covers it where they overlap.
        if (owner.secondDrawable != null && owner.showSecond) {
          owner.secondDrawable.draw(canvas);
        }
      }
    }

    @Override
    public int getOpacity() {

      return 0;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

}
