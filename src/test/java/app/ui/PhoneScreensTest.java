package app.ui;

import static app.ui.RegisterJobsTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import au.com.dradetro.android.espresso.Customers;
import au.com.dradetro.android.espresso.R;
import au.com.dradetro.android.espresso.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * A phone of 360 by 740 dp: from the start, each screen within three touches is reached by touch
 * (the overflow menu's items by the menu), and on each one every control and text the code uses
 * has a size, lies on the screen (or in a list or scroll view that does) and is not covered.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneScreensTest {

    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private static String name(View view) {
        return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
    }

    /** Every shown view with an id that shows text, a picture or a list, or takes a touch. */
    private static void check(String screen, View root, View view, boolean scrolls) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() > 0 && (view instanceof TextView || view instanceof ImageView
                || view instanceof AdapterView || view.isClickable())) {
            String what = screen + ": " + name(view) + " " + onScreen(view).toShortString();
            assertTrue(what + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
            assertTrue(what + " is off the screen",
                    scrolls || new Rect(0, 0, root.getWidth(), root.getHeight()).contains(onScreen(view)));
        }
        if (view instanceof ViewGroup) {
            boolean inside = scrolls || view instanceof ScrollView || view instanceof AbsListView;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                check(screen, root, ((ViewGroup) view).getChildAt(i), inside);
            }
        }
    }

    private static void check(String screen, View root) {
        settle();
        assertTrue(screen + " fits the phone", root.getWidth() <= 360 && root.getHeight() <= 740);
        check(screen, root, root, false);
    }

    /** The view a touch at (x, y) reaches: the last drawn child under it, all the way down. */
    private static View hit(View view, int x, int y) {
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && onScreen(child).contains(x, y)) {
                    return hit(child, x, y);
                }
            }
        }
        return view;
    }

    /** A finger's tap at the middle of the view, which must be the view the tap reaches. */
    private static void touch(View view) {
        Rect at = onScreen(view);
        View root = view.getRootView();
        View reached = hit(root, at.centerX(), at.centerY());
        for (View v = reached; v != view; v = (View) v.getParent()) {
            assertTrue(name(view) + " is covered by " + name(reached), v.getParent() instanceof View);
        }
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.centerX(), at.centerY(), 0));
        settle();
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("a dialog opens", dialog != null && dialog.isShowing());
        return dialog;
    }

    /** Opens the screen the activity started last. */
    private static Activity opened(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " opens a screen", intent);
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                    intent).setup().visible().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void checkOpened(Activity from, String screen) {
        Activity opened = opened(from);
        check(screen, opened.getWindow().getDecorView());
        opened.finish();
    }

    @Test
    public void everyScreenWithinThreeTouchesShowsItsControls() {
        DatabaseBackupHelper.loadSampleMenu();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, launch).setup().visible().get();
        View screen = register.getWindow().getDecorView();
        check("register", screen);

        AdapterView<?> grid = (AdapterView<?>) register.findViewById(R.id.productList);
        touch(grid.getChildAt(grid.getChildCount() - 1));
        assertEquals(1, ((ListView) register.findViewById(R.id.orderitemList)).getCount());
        check("register with an order", screen);
        touch(register.findViewById(R.id.checkout));
        Dialog checkout = dialog();
        check("checkout", checkout.getWindow().getDecorView());
        touch(checkout.findViewById(R.id.checkoutExact));
        checkout.dismiss();

        touch(register.findViewById(R.id.tableButton));
        checkOpened(register, "tables");
        touch(register.findViewById(R.id.menu_orders));
        checkOpened(register, "orders");

        int[] overflow = {R.id.menu_misc_item, R.id.menu_discount, R.id.menu_products, R.id.menu_settings, R.id.menu_about};
        for (int item : overflow) {
            ShadowDialog.reset();
            shadowOf(register).clickMenuItem(item);
            settle();
            Dialog shown = ShadowDialog.getLatestDialog();
            String entry = register.getResources().getResourceEntryName(item);
            if (shown == null) {
                checkOpened(register, entry);
                continue;
            }
            check(entry, shown.getWindow().getDecorView());
            if (item == R.id.menu_products) {
                touch(shown.findViewById(R.id.departmentMaint));
                checkOpened(register, "departments");
            }
            shown.dismiss();
        }

        shadowOf(register).clickMenuItem(R.id.menu_customers);
        Activity customers = opened(register);
        check("customers", customers.getWindow().getDecorView());
        touch(customers.findViewById(R.id.newCustomer));
        shadowOf(register).receiveResult(new Intent(register, Customers.class), Activity.RESULT_OK, shadowOf(customers).getResultIntent());
        settle();
        checkOpened(register, "new customer");

        shadowOf(register).clickMenuItem(R.id.menu_reports);
        Activity reports = opened(register);
        settle();
        dialog().dismiss(); // the first visit's help
        ListView list = (ListView) reports.findViewById(android.R.id.list);
        for (int i = 1; i <= list.getCount(); i++) {
            int position = i % list.getCount();
            list.setSelection(position);
            settle();
            touch(list.getChildAt(position - list.getFirstVisiblePosition()));
            assertEquals(position, list.getCheckedItemPosition());
            check("report " + position, reports.getWindow().getDecorView());
        }
    }
}
