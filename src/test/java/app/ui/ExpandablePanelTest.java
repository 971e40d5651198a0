package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpandablePanelTest {
    private int[] dismissed;

    private ListView listOfFiveRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        ListView listView = new ListView(activity);
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] {"a", "b", "c", "d", "e"}));
        activity.setContentView(listView);
        listView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 720, 1000);
        ExpandablePanel panel = new ExpandablePanel(listView, new ExpandablePanel.ItemSelectionCallback() {
            @Override
            public void onDismiss(int[] positions) {
                dismissed = positions;
            }
        });
        listView.setOnTouchListener(panel);
        listView.setOnScrollListener(new ScrollStateListener(panel));
        return listView;
    }

    private void drag(ListView listView, int row, float toX) {
        View child = listView.getChildAt(row);
        int[] origin = new int[2];
        listView.getLocationOnScreen(origin);
        float y = origin[1] + child.getTop() + child.getHeight() / 2f;
        float x = origin[0] + 100;
        long down = SystemClock.uptimeMillis();
        send(listView, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        send(listView, MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_MOVE, x + toX / 2, y, 0));
        send(listView, MotionEvent.obtain(down, down + 800, MotionEvent.ACTION_MOVE, x + toX, y, 0));
        send(listView, MotionEvent.obtain(down, down + 1200, MotionEvent.ACTION_UP, x + toX, y, 0));
    }

    private static void finishAnimations() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void send(ListView listView, MotionEvent event) {
        listView.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void rowsDraggedPastHalfTheWidthAreReportedTogetherHighestFirst() {
        ListView listView = listOfFiveRows();
        drag(listView, 1, 400);
        drag(listView, 3, -400);
        finishAnimations();
        assertArrayEquals(new int[] {3, 1}, dismissed);
    }

    @Test
    public void shortSlowDragLeavesTheRow() {
        ListView listView = listOfFiveRows();
        drag(listView, 2, 100);
        finishAnimations();
        assertNull(dismissed);
    }
}
