package app.ui;

import java.util.ArrayList;

/**
 * Zooms a chart. Axis charts get each scale's X and Y ranges narrowed or widened around their
 * centers; other charts get their style scale multiplied or divided.
 */
public final class ChartZoomer
  extends ChartTool
{
  private ArrayList pending = new ArrayList();
  private boolean clampedX = false;
  private boolean clampedY = false;
  private boolean zoomIn = true;
  public float zoomFactor = 1.0F;
  
  public ChartZoomer(ChartRenderer renderer)
  {
    super(renderer);
  }
  
  // axis: 0 zooms both axes, 1 only the X axis, 2 only the Y axis
  public final void zoom(int axis)
  {
   if (chart instanceof ChartDefinition)
   {
     int scaleCount = settings.scaleCount;
     for (int scale = 0; scale < scaleCount; scale++)
     {
    	 double[] range = getRange(scale);
       checkRange(range, scale);
       // Indexes 0 and 1 hold the X range, 2 and 3 the Y range. X range 2 to 10 zoomed in by 2 has
       // center 6, and its span of 8 becomes 4, giving 4 to 8.
       double centerX = (range[0] + range[1]) / 2.0D;
       double centerY = (range[2] + range[3]) / 2.0D;
       double spanX = range[1] - range[0];
       double spanY = range[3] - range[2];
       // The clamp flags are cleared once per call, on the first scale only.
       if (scale == 0)
       {
         this.clampedX = false;
         this.clampedY = false;
       }
       if (this.zoomIn)
       {
         if (settings.zoomXEnabled && ((axis == 1) || (axis == 0))) {
           spanX /= this.zoomFactor;
         }
         if (settings.zoomYEnabled && ((axis == 2) || (axis == 0))) {
           spanY /= this.zoomFactor;
         }
       }
       else
       {
         if (settings.zoomXEnabled && ((axis == 1) || (axis == 0))) {
           spanX *= this.zoomFactor;
         }
         if (settings.zoomYEnabled && ((axis == 2) || (axis == 0))) {
           spanY *= this.zoomFactor;
         }
       }
       // A negative span is set to 0, so the range collapses to its center instead of flipping.
       double newSpanX = Math.max(spanX, 0.0D);
       double newSpanY = Math.max(spanY, 0.0D);
       if (settings.zoomXEnabled && ((axis == 1) || (axis == 0))) {
         setXRange(centerX - newSpanX / 2.0D, centerX + newSpanX / 2.0D, scale);
       }
       if (settings.zoomYEnabled && ((axis == 2) || (axis == 0))) {
    	   setYRange(centerY - newSpanY / 2.0D, centerY + newSpanY / 2.0D, scale);
       }
     }
   }
   else
   {
     ChartStyle style = ((ItemBase)chart).getStyle();
     if (this.zoomIn) {
       // Here zooming in enlarges: factor 2 turns scale 1.0 into 2.0, and zooming out turns it
       // into 0.5.
       style.scale *= this.zoomFactor;
     } else {
       style.scale /= this.zoomFactor;
     }
   }
   flushPending();
 }
  
  private synchronized void flushPending()
  {
    for (Object item : this.pending) {}
  }
}
