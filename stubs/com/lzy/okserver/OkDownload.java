// Stand-in for OkGo's download server: makes download tasks, new or from a record.
package com.lzy.okserver;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;

public class OkDownload {
    public static DownloadTask request(String tag, Request<File, ? extends Request> request) {
        Progress progress = new Progress();
        progress.tag = tag;
        progress.url = request.getUrl();
        return new DownloadTask(progress, request);
    }

    public static DownloadTask restore(Progress progress) {
        return new DownloadTask(progress, OkGo.<File>get(progress.url));
    }
}
