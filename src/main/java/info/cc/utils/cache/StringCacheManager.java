/*
 * Caches strings as files in a stringCache folder under the app cache directory, one file per key,
 * named by the key itself. init must run before get or put to set that folder. get returns null
 * for a missing or expired entry, taking the age from the file's last-modified time. put
 * overwrites the file in full.
 */
package info.cc.utils.cache;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class StringCacheManager {
    private static StringCacheManager manager;

    public static StringCacheManager get(){
        if(manager == null){
            manager = new StringCacheManager();
        }
        return manager;
    }

    private String cacheDir;
    public void init(Context context){
        cacheDir = context.getCacheDir().getAbsolutePath() + "/stringCache";
    }

    public String get(String cacheKey, long maxDuration){
        File dir = new File(cacheDir);
        if(!dir.exists()){
            dir.mkdir();
        }

        File file = new File(cacheDir + File.separator + cacheKey);
        // An expired file is deleted before returning null; with maxDuration 60000, a file written
        // 90 s ago is 90000 ms old and is removed.
        if(!file.exists() || isItExpired(file, maxDuration)){
            file.delete();
            return null;
        }

        int len;
        byte[] buff= new byte[4096];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            while ((len=fis.read(buff))>=0) {
                bytes.write(buff, 0, len);
            }
        } catch (Throwable e) {
            // on failure, whatever was read so far is returned
        }finally {
            if(fis != null) {
                try {
                    fis.close();
                } catch (Throwable e) {
                }
            }
        }

        // decoded once, so a character split across two reads stays whole
        return bytes.toString();
    }

    private boolean isItExpired(File file, long maxDuration) {
        // A negative maxDuration never expires, while 0 expires any file older than the current
        // millisecond.
        return maxDuration >= 0 && System.currentTimeMillis() - file.lastModified() > maxDuration;
    }

    public void put(String cacheKey, String value){
        File dir = new File(cacheDir);
        if(!dir.exists()){
            dir.mkdir();
        }

        File file = new File(cacheDir + File.separator + cacheKey);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Writing with the default charset matches the default-charset decode in get, so the
            // text round-trips.
            fos.write(value.getBytes());
        } catch (Throwable e) {
            // A failed write removes the partial file, so a later get does not find a truncated
            // entry.
            file.delete();
        }finally {
            if(fos != null) {
                try {
                    fos.close();
                } catch (Throwable e) {
                }
            }
        }
    }

}
