/*
 * Holds a content Uri and the file name to send with it; both are set only by the constructor and
 * have no setters.
 */
package info.cc.utils;

import android.net.Uri;

/**
 * 以 Uri 上传的文件：内容 Uri 和上传时的文件名
 */
public class UriData implements NotConfusion {
    private Uri uri;
    private String fileName;

    public UriData(Uri uri, String fileName) {
        this.uri = uri;
        this.fileName = fileName;
    }

    public Uri getUri() {
        return uri;
    }

    public String getFileName() {
        return fileName;
    }
}
