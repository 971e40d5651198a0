package app.ui;

import android.os.SystemClock;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * A touch listener that forwards touch events to a {@link ForwardingView}.
 * <p>
 * Subclasses supply the popup that receives the forwarded touches.
 */
public abstract class ForwardingTouchListener implements View.OnTouchListener {
    /**
     * src view that receives touch events
     */
    private final View view;

    /**
     * touchSlop is in pixels for this display. Both timeouts are in milliseconds.
     */
    private final float touchSlop;
    private final int tapTimeout;
    private final int longPressTimeout;

    /**
     * Holds view coordinates to avoid GC
     */
    private final int[] locationOnScreen = new int[2];

    private Runnable tapRunnable;

    private Runnable longPressRunnable;

    /**
     * activePointerId
     */
    private int activePointerId;

    /**
     * indicates whether pointer events are being forwarded
     */
    private boolean cancelPending;
    private boolean longPressed;

    /**
     * Constructs the forwarding touch listener
     *
     * @param localView source view listening for touch events
     */
    public ForwardingTouchListener(final View localView) {
        this.view = localView;
        this.touchSlop = ViewConfiguration.get(localView.getContext()).getScaledTouchSlop();
        this.tapTimeout = ViewConfiguration.getTapTimeout();
        // Midpoint of the tap and long-press timeouts, so forwarding starts before the system
        // long-press fires. For example, 100 and 500 give 300.
        this.longPressTimeout = (this.tapTimeout + ViewConfiguration.getLongPressTimeout()) / 2;
    }

    /**
     * @return the popup that touches are forwarded to, or null
     */
    public abstract ChartFactory.Callbacks getPopup();

    /**
     * Called when the long-press timeout expires; starts forwarding if the view allows it.
     */
    private void onLongPressTimeout() {
        clearCallbacks();

        final View source = this.view;
        // A long-clickable view keeps its own long-press, so forwarding never starts from a
        // timeout there.
        if (!source.isEnabled() || source.isLongClickable()) {
            // Ignore long-presses on this view.
            return;
        }

        if (!startForwarding()) {
            return;
        }

        // Don't let the parent intercept our events.
        final ViewParent viewParent = source.getParent();
        viewParent.requestDisallowInterceptTouchEvent(true);

        final long now = SystemClock.uptimeMillis();
        // The synthetic cancel makes the source drop its pressed state, because the popup now owns
        // the gesture.
        final MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        source.onTouchEvent(event);
        event.recycle();

        // longPressed makes onTouch forward until forwardEvent fails, without calling
        // stopForwarding.
        cancelPending = true;
        longPressed = true;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {

        final boolean wasForwarding = cancelPending;
        boolean isForwarding;

        if (wasForwarding) {
            // After a drag start, a failed forward ends forwarding only if stopForwarding()
            // reports success. It always does, and it hides the popup.
            if (longPressed) {
                isForwarding = forwardEvent(event);
            } else {
                if (!forwardEvent(event) && stopForwarding()) {
                    isForwarding = false;
                } else {
                    isForwarding = true;
                }
            }
        } else {


            // startForwarding() always returns true, so forwarding begins as soon as the pointer
            // leaves the view plus slop.
            isForwarding = handleTouch(event) && startForwarding();

            if (isForwarding) {
                final long now = SystemClock.uptimeMillis();

                final MotionEvent motionEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                this.view.onTouchEvent(motionEvent);
                motionEvent.recycle();
            }
        }

        cancelPending = isForwarding;
        // The event that ends forwarding is still consumed, so the source never sees half a
        // gesture.
        return isForwarding || wasForwarding;
    }

    /**
     * Shows the popup if it is not showing yet.
     *
     * @return true if the forwarder successfully started forwarding events to the popup
     */
    public boolean startForwarding() {
        final ChartFactory.Callbacks popup = getPopup();
        if ((popup != null) && !popup.isShowing()) {
            popup.show();
        }
        return true;
    }

    /**
     * @return true if the forwarder successfully stopped forwarding events to the
     * popup, or false if it didn't need to
     */
    public boolean stopForwarding() {
        final ChartFactory.Callbacks popup = getPopup();
        if ((popup != null) && popup.isShowing()) {
            popup.hide();
        }
        return true;

    }

    /**
     * handle the view's normal response to touch events. If the
     * user touches long enough, phone will respond to a long press.
     *
     * @return true if the pointer moved out of the view
     */
    private boolean handleTouch(final MotionEvent motionEvent) {

        final View source = this.view;
        if (!source.isEnabled()) {
            return false;
        }

        // Only ACTION_DOWN schedules the runnables. ACTION_UP and ACTION_CANCEL remove them, so a
        // released touch can never trigger a late long-press.
        switch (MotionEventCompat.getActionMasked(motionEvent)) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                clearCallbacks();
                break;
            case MotionEvent.ACTION_DOWN:
                activePointerId = motionEvent.getPointerId(0);
                // Each new gesture starts as a drag, not a long-press.
                longPressed = false;
                if (tapRunnable == null) {
                    tapRunnable = new TapRunnable();
                }
                source.postDelayed(tapRunnable, tapTimeout);
                if (longPressRunnable == null) {
                    longPressRunnable = new LongPressRunnable();
                }
                source.postDelayed(longPressRunnable, longPressTimeout);
                break;
            case MotionEvent.ACTION_MOVE:
                final int activeIndex = motionEvent.findPointerIndex(activePointerId);
                // A negative index means the tracked pointer is absent from this event, and the
                // event is skipped.
                if ((activeIndex >= 0) && !isInsideView(source, motionEvent.getX(activeIndex), motionEvent.getY(activeIndex), touchSlop)) {
                    clearCallbacks();
                    // Don't let the parent intercept our events.
                    source.getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
        }

        return false;
    }

    private void clearCallbacks() {
        if (longPressRunnable != null) {
            view.removeCallbacks(longPressRunnable);
        }
        if (tapRunnable != null) {
            view.removeCallbacks(tapRunnable);
        }
    }

    /**
     * forwards motion events
     *
     * @param motionEvent event to forward
     * @return true if the event was forwarded successfully
     */
    private boolean forwardEvent(final MotionEvent motionEvent) {

        final View source = this.view;

        final ChartFactory.Callbacks popup = getPopup();
        if ((popup == null) || !popup.isShowing()) {
            return false;
        }

        final ForwardingView fv = ChartFactory.Callbacks.getForwardingView(popup);
        if ((fv == null) || !fv.isShown()) {
            return false;
        }

        // Convert event to popup coordinates
        final MotionEvent mevent = MotionEvent.obtainNoHistory(motionEvent);

        toScreenCoords(source, mevent);
        toLocalCoords(fv, mevent);

        final boolean handled = fv.dispatchEvent(mevent, activePointerId);
        mevent.recycle();
        final int action = MotionEventCompat.getActionMasked(motionEvent);
        // UP and CANCEL end forwarding even when the popup handled them.
        final boolean keepForwarding = (action != MotionEvent.ACTION_UP) && (action != MotionEvent.ACTION_CANCEL);

        return handled && keepForwarding;
    }

    private static boolean isInsideView(final View v, final float x, final float y, final float slop) {
        // Bounds are in local coordinates and widened by slop on every side. For example, width
        // 200 and slop 8 accept x in [-8, 208).
        return (x >= -slop) && (y >= -slop) && (x < (v.getRight() - v.getLeft() + slop)) && (y < (v.getBottom() - v.getTop() + slop));
    }

    /**
     * Converts screen coordinates to local coordinates
     *
     * @param view event target
     * @return true if coordinates were successfully converted
     */
    private boolean toLocalCoords(final View view, final MotionEvent motionEvent) {
        // locationOnScreen is a shared buffer, so these conversions are meant for the UI thread
        // only.
        final int[] loc = locationOnScreen;
        view.getLocationOnScreen(loc);
        motionEvent.offsetLocation(-loc[0], -loc[1]);
        return true;
    }

    private boolean toScreenCoords(final View view, final MotionEvent motionEvent) {
        final int[] loc = locationOnScreen;
        view.getLocationOnScreen(loc);
        motionEvent.offsetLocation(loc[0], loc[1]);
        return true;
    }

    /**
     * Implements tap runnable
     */
    final class TapRunnable implements Runnable {
        private ForwardingTouchListener owner;

        TapRunnable() {
            this.owner = ForwardingTouchListener.this;
        }

        @Override
        public final void run() {
            final View source = ForwardingTouchListener.this.view;
            final ViewParent viewParent = source.getParent();
            // After the tap timeout the parent can no longer intercept, for example to scroll,
            // while the press continues.
            viewParent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Implements longpress runnable
     */
    final class LongPressRunnable implements Runnable {

        private ForwardingTouchListener owner;

        LongPressRunnable() {
            this.owner = ForwardingTouchListener.this;
        }

        @Override
        public final void run() {
            onLongPressTimeout();
        }
    }
}
