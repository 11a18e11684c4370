/*
 * Helpers that act on a given Activity: switching fullscreen on or off together with
 * layout-no-limits, and detecting a launcher start into a task that already exists. No state is
 * kept between calls.
 */
package info.cc.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;

public class ActivityUtils {

	// 退出全屏
	public void exitFullScreen(Activity activity) {
		WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
		attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().setAttributes(attr);
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	// 全屏
	public void inFullScreen(Activity activity) {
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		activity.getWindow().setAttributes(params);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	// 在桌面启动应用，不是第一次启动
	public boolean isRepeatOpenAppLauncher(Activity activity) {
		// True only when the activity is not the task root and its intent has both ACTION_MAIN and
		// CATEGORY_LAUNCHER.
		if (!activity.isTaskRoot()) {
			Intent launcherIntent = activity.getIntent();
			if (launcherIntent != null) {
				String action = launcherIntent.getAction();
				if (launcherIntent.hasCategory(Intent.CATEGORY_LAUNCHER)
						&& Intent.ACTION_MAIN.equals(action)) {
					return true;
				}
			}
		}
		return false;
	}
}
