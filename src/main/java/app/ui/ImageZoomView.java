package app.ui;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * View that draws a chart renderer and forwards touch events to a
 * touch handler chosen by platform version
 *
 */
public final class ImageZoomView extends View {
	private ChartStyle state;
	private ChartRenderer zoomable;
    private Rect clipBounds = new Rect();

	Handler handler;
	public ImageZoomView(Activity activity, ChartRenderer view) {
		super(activity);
		zoomable = view;
		handler = new Handler();

		// The renderer must be a ChartDefinition or an ItemBase, otherwise the cast throws.
		if (zoomable instanceof ChartDefinition) {
			state = ((ChartDefinition) zoomable).getStyle();
		} else {
			state = ((ItemBase) zoomable).getStyle();
		}
		// A startIndex of 0 counts as unset. paint is usable here even though it is declared
		// below, because field initializers run before the constructor body.
		if ((state instanceof ChartSeriesSettings) && ((ChartSeriesSettings)state).startIndex==0 ) {
			((ChartSeriesSettings)state).startIndex = paint.getColor();
		}

		// If the SDK string fails to parse, 7 is assumed, which equals ECLAIR_MR1 and so selects
		// the pinch handler.
		int sdk=7;
		try {
			sdk = Integer.valueOf(Build.VERSION.SDK);
		} catch (Exception e) {
			// never mind
		}
		if (sdk<Build.VERSION_CODES.ECLAIR_MR1) {
			touchHandler = new GestureTouchListener(this, zoomable);
		} else {
			touchHandler = new PinchZoomListener(this, zoomable);
		}
	}
	RectF bounds = new RectF();
	private Paint paint = new Paint();
    private boolean drawn;
    private float downX;
    private float downY;
    private TouchListener touchHandler;
    private int zoomLimit = 50;
	@Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.getClipBounds(clipBounds);
        //This is where the chart renderer draws onto the canvas
        int left = clipBounds.left;
        int top = clipBounds.top;
        int width = clipBounds.width();
        int height = clipBounds.height();
        // With the legend shown, the renderer gets the whole measured view instead of the clip
        // rectangle.
        if (state.showLegend) {
        	left=0;
        	top=0;
    		width = getMeasuredWidth();
    		height = getMeasuredHeight();
        }
		zoomable.drawShape(canvas, left, top, width, height, paint);
        //remember that we have drawn
        drawn = true;
    }
	public final void setZoomRate(float zoomRate) {
	}
	static {
		Color.argb(0xAF,0x96,0x96,0x96);
	}
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		//need to remember where the user first put his finger down
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		}
		if (state != null && drawn && (state.getVisible() || state.getShowLabels())) {
			touchHandler.onTouch(event);
			return true;
		}

		return super.onTouchEvent(event);
	}
}
