/*
 * Asks the server whether a newer app version exists. The installed version name is posted as JSON
 * together with the platform name to the check-update address through UpdateAppUtils. The answer
 * then fills the library's UpdateAppBean inside the callback. The one-argument form passes false
 * for both the prompt flag and the force flag.
 */
package other;

import android.app.Activity;

import com.vector.update_app.UpdateAppBean;

/**
 * 应用升级检查
 */
public class UpdateAppManager {
    private static UpdateAppManager manager;

    public static UpdateAppManager get() {
        if (manager == null) {
            manager = new UpdateAppManager();
        }
        return manager;
    }

    // 静默检查，10 分钟内最多一次
    public void checkUpdate(Activity activity) {
        checkUpdate(activity, false, false);
    }

    public void checkUpdate(final Activity activity, boolean isShowPrompt, boolean forceCheck) {
        final String ver;
        // If the package lookup fails, the method returns before any request is sent.
        try {
            ver = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }
        final UpdateAppUtils utils = UpdateAppUtils.get();
        String upString = utils.getGson().toJson(new UpdateRequest(ver, "android"));
        utils.updateApp(activity, WebApi.checkUpdate(), upString, isShowPrompt, forceCheck, new UpdateAppUtils.InitUpdateAppBean() {
            @Override
            public void init(UpdateAppBean bean, String json) {
                UpdateResult result = utils.jsonToObject(json, UpdateResult.class);
                UpdateResult.Item item = result != null ? result.getItem() : null;
                // An answer that doesn't parse, has no item or has no download URL leaves the bean
                // as the library built it.
                if (item == null || item.getUrl() == null) {
                    return;
                }
                // Any difference between the server version and the installed version name flags
                // an update; the two are not ordered, so a lower server version also counts.
                bean.setUpdate(!ver.equals(item.getVer()));
                bean.setNewVersion(item.getVer());
                bean.setApkFileUrl(item.getUrl());
                bean.setUpdateLog(item.getContent());
                // The downloaded APK is kept in the app's cache directory.
                bean.setTargetPath(activity.getCacheDir().getAbsolutePath());
            }
        });
    }
}
