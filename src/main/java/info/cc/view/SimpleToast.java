/*
 * Lazily created process-wide toast helper that keeps only the application context, so no activity
 * is held; init must run before either show, because both read that stored context.
 */
package info.cc.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示，使用 Application 的 context
 */
public class SimpleToast {
    private static SimpleToast toast;
    private Context context;

    public static SimpleToast get() {
        if (toast == null) {
            toast = new SimpleToast();
        }
        return toast;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void show(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Resolves the resource through the stored context, so it needs init first as well.
     */
    public void show(int resId) {
        show(context.getString(resId));
    }
}
