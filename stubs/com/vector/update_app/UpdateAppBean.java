// Stand-in for the update-app library's bean: what the app read from its update check.
package com.vector.update_app;

public class UpdateAppBean {
    private boolean update;
    private String newVersion;
    private String apkFileUrl;
    private String updateLog;
    private String targetPath;

    public boolean isUpdate() { return update; }

    public void setUpdate(boolean update) { this.update = update; }

    public String getNewVersion() { return newVersion; }

    public void setNewVersion(String newVersion) { this.newVersion = newVersion; }

    public String getApkFileUrl() { return apkFileUrl; }

    public void setApkFileUrl(String apkFileUrl) { this.apkFileUrl = apkFileUrl; }

    public String getUpdateLog() { return updateLog; }

    public void setUpdateLog(String updateLog) { this.updateLog = updateLog; }

    public String getTargetPath() { return targetPath; }

    public void setTargetPath(String targetPath) { this.targetPath = targetPath; }
}
