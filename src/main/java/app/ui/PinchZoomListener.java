/*
 * Turns touch events on a chart view into pans and zooms. DOWN records the first pointer. MOVE
 * with two pointers and labels enabled compares pointer spacing and direction of travel to pick a
 * zoom type and factor for ChartZoomer; otherwise MOVE pans through ChartMarker when the style is
 * visible. UP and POINTER_UP clear the stored positions, and each handled move posts a redraw;
 * onTouch always returns true.
 */
package app.ui;

import android.graphics.RectF;
import android.view.MotionEvent;

public final class PinchZoomListener implements TouchListener {

   /**
    * Previous first-pointer position; both coordinates negative mark a lifted pointer, and onTouch
    * then ignores moves.
    */
   private float lastY;

   /**
    * Previous second-pointer position, reset to zero after a pan and on any lift.
    */
   private float lastY2;

   private float lastX2;

   private float lastX;

   private ChartStyle config;

   private ChartZoomer scaleHelper;

   private ChartMarker panHelper;

   private ImageZoomView host;

   private RectF bounds;

   /**
    * The listener shares the host's bounds rectangle, so its hit tests always see the host's
    * current bounds. A chart that is neither a ChartDefinition nor an ItemBase fails the cast. Each
    * helper is created only under the same style flag that its touch path checks before using it.
    */
   public PinchZoomListener(ImageZoomView parent, ChartRenderer chart) {
      this.bounds = new RectF();
      this.host = parent;
      this.bounds = this.host.bounds;
      if (chart instanceof ChartDefinition) {
         this.config = ((ChartDefinition) chart).getStyle();
      } else {
         this.config = ((ItemBase) chart).getStyle();
      }
      if (this.config.getVisible()) {
         this.panHelper = new ChartMarker(chart);
      }
      if (this.config.getShowLabels()) {
         this.scaleHelper = new ChartZoomer(chart);
      }
   }

   @Override
   public final boolean onTouch(MotionEvent event) {
      // Masking drops the pointer-index bits, leaving the codes 0 DOWN, 1 UP, 2 MOVE and 6
      // POINTER_UP.
      int action = event.getAction() & MotionEvent.ACTION_MASK;
      float x;
      float y;
      float x1;
      float y1;
      float xSpan;
      float ySpan;
      float lastXSpan;
      float lastYSpan;
      float slope;
      float slope1;
      if (this.config != null && action == 2) {
         if (this.lastX < 0.0F && this.lastY < 0.0F) {
            return true;
         } else {
            x = event.getX(0);
            y = event.getY(0);
            if (event.getPointerCount() > 1 && (this.lastX2 >= 0.0F || this.lastY2 >= 0.0F) && this.config.getShowLabels()) {
               x1 = event.getX(1);
               y1 = event.getY(1);
               xSpan = Math.abs(x - x1);
               ySpan = Math.abs(y - y1);
               lastXSpan = Math.abs(this.lastX - this.lastX2);
               lastYSpan = Math.abs(this.lastY - this.lastY2);
               // Ratio of vertical to horizontal travel since the last move; zero horizontal
               // travel gives infinity, the vertical case, and no travel gives NaN, the mixed
               // case. For example 10 px across and 1 px down gives 0.1, so zoom type 1 with xSpan
               // / lastXSpan, spans 110 and 100 giving 1.1.
               slope = Math.abs(y - this.lastY) / Math.abs(x - this.lastX);
               slope1 = Math.abs(y1 - this.lastY2) / Math.abs(x1 - this.lastX2);
               // Zoom type follows the direction both pointers moved in: near horizontal, near vertical or mixed
               if ((double) slope <= 0.25D && (double) slope1 <= 0.25D) {
                  this.applyScale(xSpan / lastXSpan, 1);
               } else if ((double) slope >= 3.73D && (double) slope1 >= 3.73D) {
                  this.applyScale(ySpan / lastYSpan, 2);
               } else {
                  // In the mixed case the axis along which the first pointer moved further
                  // supplies the span ratio.
                  this.applyScale(Math.abs(x - this.lastX) >= Math.abs(y - this.lastY) ? xSpan / lastXSpan : ySpan / lastYSpan, 0);
               }

               this.lastX2 = x1;
               this.lastY2 = y1;
            } else if (this.config.getVisible()) {
               this.panHelper.pan(this.lastX, this.lastY, x, y);
               this.lastX2 = 0.0F;
               this.lastY2 = 0.0F;
            }

            this.lastX = x;
            this.lastY = y;
            // The redraw is posted to the host's handler instead of invalidating directly.
            this.host.handler.post(new InvalidateRunnable(this.host));
         }
      } else if (action == 0) {
         this.lastX = event.getX(0);
         this.lastY = event.getY(0);
         if (this.config != null && this.config.getShowLabels() && this.bounds.contains(this.lastX, this.lastY)) {
            float thirdBoundary = this.bounds.left + this.bounds.width() / 3.0F;
            float boundsLeft = this.bounds.left;
            if (this.lastX < thirdBoundary) {
               return true;
            }

            if (!(this.lastX < boundsLeft + this.bounds.width())) {
               return true;
            }

            return true;
         }
      } else if (action == 1 || action == 6) {
         this.lastX = 0.0F;
         this.lastY = 0.0F;
         this.lastX2 = 0.0F;
         this.lastY2 = 0.0F;
         if (action == 6) {
            // The -1 sentinel makes MOVE return early until DOWN or UP resets these fields.
            this.lastX = -1.0F;
            this.lastY = -1.0F;
         }
      }

      return true;
   }

   private void applyScale(float zoomFactor, int zoomType) {
      // Clamped to [0.9, 1.1], then applied only when strictly inside, so a ratio at or past a
      // limit, such as 1.25 clamped to 1.1, is dropped; NaN fails both tests too.
      zoomFactor = Math.min(Math.max(zoomFactor, 0.9F), 1.1F);
      if ((double) zoomFactor > 0.9D && (double) zoomFactor < 1.1D) {
         this.scaleHelper.zoomFactor = zoomFactor;
         this.scaleHelper.zoom(zoomType);
      }

   }
}
