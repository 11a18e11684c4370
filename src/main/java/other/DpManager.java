/*
 * Rescales an activity's and its application's display metrics so that the screen counts as 360 dp
 * wide, and puts the system values back. set and resume both go through apply, which writes the
 * same three fields to both metrics objects. The system metrics serve as the reference for both
 * methods, because apply never touches them.
 */
package other;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕适配：按 360dp 宽调整 density
 */
public class DpManager {
    private static final float WIDTH_DP = 360f;
    private static DpManager manager;

    public static DpManager get() {
        if (manager == null) {
            manager = new DpManager();
        }
        return manager;
    }

    // the system's own values, which set() never changes
    private DisplayMetrics system() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public void set(Activity activity) {
        DisplayMetrics system = system();
        // Example: a screen 1080 px wide gives density 1080 / 360 = 3.0, and densityDpi becomes
        // (int) (160 × 3.0) = 480.
        float density = system.widthPixels / WIDTH_DP;
        // Keeps the user's font scale: with system density 2.75 and scaledDensity 3.025 (scale
        // 1.1), the new scaledDensity is 3.0 × 1.1 = 3.3.
        apply(activity, density, density * (system.scaledDensity / system.density), (int) (DisplayMetrics.DENSITY_DEFAULT * density));
    }

    public void resume(Activity activity) {
        DisplayMetrics system = system();
        apply(activity, system.density, system.scaledDensity, system.densityDpi);
    }

    private void apply(Activity activity, float density, float scaledDensity, int densityDpi) {
        // Both objects are written so that sizes resolved through the activity's resources and
        // through the application's resources come out the same.
        DisplayMetrics[] metrics = {activity.getResources().getDisplayMetrics(), activity.getApplication().getResources().getDisplayMetrics()};
        for (DisplayMetrics m : metrics) {
            m.density = density;
            m.scaledDensity = scaledDensity;
            m.densityDpi = densityDpi;
        }
    }
}
