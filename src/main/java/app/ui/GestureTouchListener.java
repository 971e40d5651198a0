package app.ui;

import android.view.MotionEvent;

/**
 * Touch handling for platforms without multi-touch: a one-finger drag pans the chart.
 */
public final class GestureTouchListener implements TouchListener {

	private final ImageZoomView host;
	private ChartMarker panHelper;
	private float lastX;
	private float lastY;

	public GestureTouchListener(ImageZoomView host, ChartRenderer chart) {
		this.host = host;
		ChartStyle style = chart instanceof ChartDefinition ? ((ChartDefinition) chart).getStyle() : ((ItemBase) chart).getStyle();
		if (style.getVisible()) {
			panHelper = new ChartMarker(chart);
		}
	}

	@Override
	public final boolean onTouch(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_MOVE && panHelper != null) {
			if (lastX >= 0 || lastY >= 0) {
				panHelper.pan(lastX, lastY, event.getX(), event.getY());
				host.handler.post(new InvalidateRunnable(host));
			}
			lastX = event.getX();
			lastY = event.getY();
		} else if (action == MotionEvent.ACTION_DOWN) {
			lastX = event.getX();
			lastY = event.getY();
		} else if (action == MotionEvent.ACTION_UP) {
			lastX = -1;
			lastY = -1;
		}
		return true;
	}
}
