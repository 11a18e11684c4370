/*
 * Lets an Activity draw under a transparent status bar from Android M on. It then pads a title
 * view down by the status bar height and picks dark or light status icons from that view's plain
 * background colour. immersiveStatusBar runs init before the padding and icon step, because init
 * replaces the whole system UI visibility and would clear icon flags set earlier. The navigation
 * bar icon colour is handled separately and needs Android O.
 */
package com.lzy.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * 沉浸式状态栏
 */

public class ImmersiveStatusBarUtil {


    /**
     * 获取状态栏高度
     * @param context
     * @return
     */
    public int getStatusBarHeight(Context context){
        int result = 0;
        // Reads the system dimen status_bar_height and returns 0 when that resource is not found.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            result = context.getResources().getDimensionPixelSize(resId);
        }
        return result;
    }

    /**
     * 沉浸式状态栏
     * @param activity
     * @param title_root_id
     */
    public void immersiveStatusBar(Activity activity, int title_root_id){
        init(activity);
        setTitlePaddingTopAndStatusBarIconColor(activity,title_root_id);
    }

    /**
     * 根据布局id 来设置状态栏沉浸的内边距以及状态栏文字颜色
     */
    public void setTitlePaddingTopAndStatusBarIconColor(Activity activity,int title_root_id){
        setTitlePaddingTopAndStatusBarIconColor(activity.findViewById(android.R.id.content),title_root_id);
    }

    public void setTitlePaddingTopAndStatusBarIconColor(View parentView, int title_root_id){
        setTitlePaddingTop(parentView,title_root_id);
        setStatusBarIconColor(parentView,title_root_id);
    }

    /***
     * 根据布局中ID何view的背景色适配状态栏图标颜色
     */
    public void setStatusBarIconColor(View parentView, int title_root_id){
        // title_root_id has to name a ViewGroup and the view's context has to be an Activity,
        // because of the casts below.
        if(!isSupportImmersiveStatusBar()){
            return;
        }
        ViewGroup title_root=  parentView.findViewById(title_root_id);
        if (title_root!=null){
            Drawable drawable= title_root.getBackground();
            if(drawable!=null){
                if(drawable instanceof ColorDrawable){
                    ColorDrawable colorDrawable= (ColorDrawable) drawable;
                    // A grey level above 225 marks a light background and turns on dark icons;
                    // otherwise the light-status flag is cleared. A background that is not a plain
                    // colour leaves the icons unchanged.
                    boolean is_dark=toGrey(colorDrawable.getColor())>225;
                    setStatusIconColor((Activity) parentView.getContext(),is_dark);
                }
            }
        }
    }
    /**
     * 根据布局中ID设置沉浸的内边距
     */
    public void setTitlePaddingTop(View parentView, int title_root_id){
        if(!isSupportImmersiveStatusBar()){
            return;
        }
        ViewGroup title_root= parentView.findViewById(title_root_id);
        if(title_root!=null){
            int height= getStatusBarHeight(parentView.getContext().getApplicationContext());
            // The top padding is replaced, not added to, so repeated calls keep the same height.
            title_root.setPadding(title_root.getPaddingLeft()
                    ,height,title_root.getPaddingRight(),title_root.getPaddingBottom());
        }
    }
    /**
     * The weights 38, 75 and 15 add up to 128, so >> 7 gives a weighted mean from 0 to 255. White
     * gives 255 and pure red gives 75.
     */
    private int toGrey(int rgb){
        int blue = Color.blue(rgb);
        int green = Color.green(rgb);
        int red = Color.red(rgb);
        return (red * 38 + green * 75 + blue * 15) >> 7;
    }



    /**
     * 是否支持沉浸式状态栏
     * @return
     */
    public boolean isSupportImmersiveStatusBar(){
        return Build.VERSION.SDK_INT>=Build.VERSION_CODES.M;
    }

    /**
     * 沉浸式状态栏
     * @param activity
     */
    public void init(Activity activity) {
        if(!isSupportImmersiveStatusBar()){
            return;
        }
        setBarTranslucent(activity);
        // LAYOUT_FULLSCREEN lets content start under the status bar, and LAYOUT_STABLE keeps the
        // insets steady. The transparent colour only takes effect because
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS was added first.
        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiFlags);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    public void setBarTranslucent(Activity activity){
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /**
     * 是否支持修改导航栏图标颜色
     * @return
     */
    public boolean isSupportUpdateNavigationIconColor(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * 设置导航栏图标深浅
     * @param activity
     * @param displayDark 是否为深
     */
    public void setNavigationIconColor(Activity activity, boolean displayDark){
        if(!isSupportUpdateNavigationIconColor()){
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        // Reading the current flags first keeps all other visibility flags; only the light
        // navigation bar bit is set or cleared.
        int systemUiVisibility = decorView.getSystemUiVisibility();
        if(displayDark){
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }else{
            systemUiVisibility =(systemUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
        decorView.setSystemUiVisibility(systemUiVisibility);
    }



    /**
     * 设置状态栏图标深浅
     * @param activity
     * @param displayDark 是否为深
     */
    public void setStatusIconColor(Activity activity, boolean displayDark){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        // As with the navigation bar, only the light-status bit changes, and only from Android M
        // on.
        int systemUiVisibility = decorView.getSystemUiVisibility();
        if(displayDark){
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }else{
            systemUiVisibility =(systemUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        decorView.setSystemUiVisibility(systemUiVisibility);
    }

}
