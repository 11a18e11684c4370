/*
 * Checks runtime permissions and reacts when any is missing. checkAndRequest asks the system,
 * whose answer comes back in the activity's result callback, where check(int[]) can test the grant
 * results. checkAndPrompt instead shows a toast and closes the activity.
 */
package info.cc.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

public class PermissionUtils {
    public boolean check(Context context, String[] permissions){
        // An empty array has nothing to fail, so it counts as granted.
        for (String permission : permissions){
            int checked = ActivityCompat.checkSelfPermission(context,permission);
            if(checked != PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }
        return true;
    }

    public boolean check(int[] grantResults){
        for (int grantResult : grantResults){
            if(grantResult != PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }
        return true;
    }

    public boolean checkAndRequest(Activity activity, String[] permissions, int requestCode){
        boolean isOk = check(activity, permissions);
        if(!isOk){
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
        return isOk;
    }

    public boolean checkAndPrompt(Activity activity, String[] permissions){
        // A null array returns false without a toast and without finishing the activity.
        if(permissions == null){
            return false;
        }

        boolean isOk = check(activity, permissions);
        if(!isOk){
            Toast.makeText(activity, "请授予相关权限！", Toast.LENGTH_LONG).show();
            activity.finish();
        }
        return isOk;
    }
}
