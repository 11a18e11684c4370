/*
 * Makes an activity draw under a transparent status bar on Android 6.0 (API 23) and later, then
 * fits a title bar into that space. immersiveStatusBar runs the steps in order. First init
 * switches the window to full-screen layout. Then the view with the given id gets a top padding
 * equal to the status bar height, and the icons turn dark when that view's plain-colour background
 * is nearly white. The height depends on the static density passed to Init, which all instances
 * share and which must be set first.
 */
package info.cc.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * 沉浸式状态栏设置
 * 设置了一个titleBarViewId
 * 这个是状态栏的id
 */
public class ImmersiveStatusBarUtil {
    public int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            // Example: 72 px at a context density of 3.0 gives 24 dp, which at an Init density of
            // 2.75 becomes 66 px; before Init the copied density is 0, so the height is 0.
            float sbar = context.getResources().getDimensionPixelSize(resourceId);
            float density = context.getResources().getDisplayMetrics().density;
            float dp = sbar / density;
            // rescale with the density passed to Init
            height = (int) (displayMetrics.density * dp);
        }
        return height;
    }
    private static DisplayMetrics displayMetrics = new DisplayMetrics();
    public static void Init(DisplayMetrics mDisplayMetrics) {
        displayMetrics.setTo(mDisplayMetrics);
    }
    
    public void immersiveStatusBar(Activity activity,int titleBarViewId){
        // init must come first because it rewrites all system UI flags, which would otherwise
        // clear the light-icon flag set afterwards.
        init(activity);
    	setTitlePaddingTopAndStatusBarIconColor(activity, titleBarViewId);
    }

	public void setTitlePaddingTopAndStatusBarIconColor(Activity activity,int titleBarViewId) {
    	View decorView = activity.findViewById(android.R.id.content);
		setTitlePaddingTopAndStatusBarIconColor(decorView, titleBarViewId);
	}

    public ImmersiveStatusBarUtil() {
    }

    public void setTitlePaddingTopAndStatusBarIconColor(View activityDecorView,int titleBarViewId){
        setTitlePaddingTop( activityDecorView, titleBarViewId);
        setStatusBarIconColor( activityDecorView, titleBarViewId);
	}
    
    public void setStatusBarIconColor(View activityDecorView, int titleBarViewId){
		if(!isSupportImmersiveStatusBar()){
    		return;
    	}
		ViewGroup statusBarViewGroup = activityDecorView.findViewById(titleBarViewId);
		if(statusBarViewGroup!=null){
			Drawable drawable = statusBarViewGroup.getBackground();
			// Only a ColorDrawable background has a single colour to test; image or gradient
			// backgrounds leave the icons unchanged.
			if(drawable!=null&&drawable instanceof ColorDrawable){
				int color = ((ColorDrawable) drawable).getColor();
				int grey = toGrey(color);
				// A grey above 225 means a near-white bar, so isDark here asks for dark icons via
				// the light status bar flag; white 0xFFFFFF gives grey 255.
				boolean isDark = grey > 225;
				// The view's context has to be the Activity itself for this cast to succeed.
				Activity activity = (Activity)activityDecorView.getContext();
				setStatusIconColor(activity, isDark);
			}
		}
    }
    
	public void setTitlePaddingTop(View activityDecorView,int titleBarViewId) {
		if(!isSupportImmersiveStatusBar()){
    		return;
    	}
		ViewGroup statusBarViewGroup = activityDecorView.findViewById(titleBarViewId);
		if(statusBarViewGroup!=null){
				int statusBarHeight = getStatusBarHeight(activityDecorView.getContext().getApplicationContext());
				// The top padding is replaced rather than added to, so repeated calls keep exactly
				// one status-bar height.
				statusBarViewGroup.setPadding(statusBarViewGroup.getPaddingLeft(), statusBarHeight, statusBarViewGroup.getPaddingRight(),statusBarViewGroup.getPaddingBottom());
		}
	}

	// weighted grey value of the colour, 0..255
	private int toGrey(int rgbValues) {
		int blue = Color.blue(rgbValues);
		int green = Color.green(rgbValues);
		// The weights 38+75+15 sum to 128, and the shift divides the whole sum by 128 because +
		// binds tighter than >>; pure red 0xFF0000 gives 255*38>>7 = 75.
		return Color.red(rgbValues) * 38 + green * 75 + blue * 15 >> 7;
	}
    
    public boolean isSupportImmersiveStatusBar(){
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return true;
        } else {
            return false;
        }
    }
    
    public void init(Activity activity) {
    	if(!isSupportImmersiveStatusBar()){
    		return;
    	}

    	setBarTranslucent(activity);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

	public void setBarTranslucent(Activity activity) {
		// Without this flag the window ignores the status bar colour set in init.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	}
    
    public boolean isSupportUpdateNavigationIconColor(){
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            return true;
        } else {
            return false;
        }
    }
    
    public void setNavigationIconColor(Activity activity,boolean isDark) {
    	if(!isSupportUpdateNavigationIconColor()){
    		return;
    	}
    	View decor = activity.getWindow().getDecorView();
    	// Reading the current flags first keeps other system UI settings intact while toggling
    	// only the navigation bar one, which needs API 26.
    	int ui = decor.getSystemUiVisibility();
        if (isDark) {
            ui |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            ui &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        decor.setSystemUiVisibility(ui);
    }
    
    public void setStatusIconColor(Activity activity,boolean bDark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int ui = decor.getSystemUiVisibility();
        if (bDark) {
            ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(ui);
    }
}
