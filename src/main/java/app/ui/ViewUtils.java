/*
 * Small view helpers: a right-to-left check, a bitwise OR of two flags, and a call to View's
 * computeFitSystemWindows through a Method looked up once in the static initializer. The
 * reflective call does nothing when the lookup was skipped or failed, and it swallows any
 * exception from invoke.
 */
package app.ui;

import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;

public final class ViewUtils {

    private static Method computeFitSystemWindowsMethod;

    public static boolean isRtl(ViewGroup viewgroup) {
        // 1 is ViewCompat's right-to-left layout direction.
        return ViewCompat.getLayoutDirection(viewgroup) == 1;
    }

    public static int combineFlags(int i, int j) {
        return i | j;
    }

    public static void computeFitSystemWindows(View view, Rect rect, Rect rect1) {
        // The Method stays null below API 18 or when the lookup fails, and then this call does
        // nothing.
        if (computeFitSystemWindowsMethod != null)
            try {
                Method method = computeFitSystemWindowsMethod;
                Object aobj[] = new Object[2];
                aobj[0] = rect;
                aobj[1] = rect1;
                method.invoke(view, aobj);
            } catch (Exception exception) {
                return;
            }
    }

    static  {
        // computeFitSystemWindows is not public, so it is looked up reflectively
        if (Build.VERSION.SDK_INT >= 18) {
            try {
                computeFitSystemWindowsMethod = View.class.getDeclaredMethod("computeFitSystemWindows", new Class[] {
                        android.graphics.Rect.class, android.graphics.Rect.class
                });
                // Without setAccessible, invoke would throw IllegalAccessException, and
                // computeFitSystemWindows would swallow it.
                if (!computeFitSystemWindowsMethod.isAccessible())
                    computeFitSystemWindowsMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                // method unavailable; computeFitSystemWindows() then does nothing
            }
        }
    }
}
