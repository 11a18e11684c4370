// Stand-in for OkGo's download database: the download records, kept in memory by tag.
package com.lzy.okgo.db;

import com.lzy.okgo.model.Progress;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DownloadManager {
    private static DownloadManager instance;
    /**
     * Kept in memory; get returns the stored object, not a fresh database read as in the library.
     */
    private final Map<String, Progress> records = new LinkedHashMap<>();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public synchronized List<Progress> getAll() {
        return new ArrayList<>(records.values());
    }

    public synchronized Progress get(String tag) {
        return records.get(tag);
    }

    public synchronized void replace(Progress progress) {
        records.put(progress.tag, progress);
    }

    public synchronized void deleteAll() {
        records.clear();
    }
}
