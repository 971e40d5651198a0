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
  
  public ChartZoomer(ChartRenderer paramChartRenderer)
  {
    super(paramChartRenderer);
  }
  
  // paramInt: 0 zooms both axes, 1 only the X axis, 2 only the Y axis
  public final void zoom(int paramInt)
  {
   if (chart instanceof ChartDefinition)
   {
     int i = settings.scaleCount;
     for (int j = 0; j < i; j++)
     {
    	 double[] arrayOfDouble = getRange(j);
       checkRange(arrayOfDouble, j);
       // Indexes 0 and 1 hold the X range, 2 and 3 the Y range. X range 2 to 10 zoomed in by 2 has
       // center 6, and its span of 8 becomes 4, giving 4 to 8.
       double d1 = (arrayOfDouble[0] + arrayOfDouble[1]) / 2.0D;
       double d2 = (arrayOfDouble[2] + arrayOfDouble[3]) / 2.0D;
       double d3 = arrayOfDouble[1] - arrayOfDouble[0];
       double d4 = arrayOfDouble[3] - arrayOfDouble[2];
       // The clamp flags are cleared once per call, on the first scale only.
       if (j == 0)
       {
         this.clampedX = false;
         this.clampedY = false;
       }
       if (this.zoomIn)
       {
         if (settings.zoomXEnabled && ((paramInt == 1) || (paramInt == 0))) {
           d3 /= this.zoomFactor;
         }
         if (settings.zoomYEnabled && ((paramInt == 2) || (paramInt == 0))) {
           d4 /= this.zoomFactor;
         }
       }
       else
       {
         if (settings.zoomXEnabled && ((paramInt == 1) || (paramInt == 0))) {
           d3 *= this.zoomFactor;
         }
         if (settings.zoomYEnabled && ((paramInt == 2) || (paramInt == 0))) {
           d4 *= this.zoomFactor;
         }
       }
       // A negative span is set to 0, so the range collapses to its center instead of flipping.
       double d5 = Math.max(d3, 0.0D);
       double d6 = Math.max(d4, 0.0D);
       if (settings.zoomXEnabled && ((paramInt == 1) || (paramInt == 0))) {
         setXRange(d1 - d5 / 2.0D, d1 + d5 / 2.0D, j);
       }
       if (settings.zoomYEnabled && ((paramInt == 2) || (paramInt == 0))) {
    	   setYRange(d2 - d6 / 2.0D, d2 + d6 / 2.0D, j);
       }
     }
   }
   else
   {
     ChartStyle localChartStyle = ((ItemBase)chart).getStyle();
     if (this.zoomIn) {
       // Here zooming in enlarges: factor 2 turns scale 1.0 into 2.0, and zooming out turns it
       // into 0.5.
       localChartStyle.scale *= this.zoomFactor;
     } else {
       localChartStyle.scale /= this.zoomFactor;
     }
   }
   flushPending();
 }
  
  private synchronized void flushPending()
  {
    for (Object item : this.pending) {}
  }
}
