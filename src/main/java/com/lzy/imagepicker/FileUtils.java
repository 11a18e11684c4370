/*
 * Helpers for moving media between local file paths, content Uris and the system MediaStore. Path
 * helpers build names under the app's external cache directory. The two copy methods stream bytes
 * in 4 KB chunks between a file and a content Uri. The insert methods add an image or video row
 * named after the current time. No state is kept, so the methods can be called in any order.
 */
package com.lzy.imagepicker;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /**
     * The Uri uses the authority packageName + ".provider", which the app has to declare as a
     * FileProvider.
     */
    public Uri getFileProvider(Context context,File file){
        return FileProvider.getUriForFile(context, context.getPackageName()+".provider", file);

    }
    public String getNewFilePath(Context context,String newPicPath){
        String defaultCachePath=context.getExternalCacheDir()!=null?context.getExternalCacheDir().getAbsolutePath():null;
        return defaultCachePath+File.separator+newPicPath;
    }
    /**
     * When there is no external cache directory the prefix is empty, so fileName "a.jpg" gives
     * "/a.jpg".
     */
    public  String getCacheFilePath(Context context,String fileName){
        String path="";
        path+= context.getExternalCacheDir()!=null?context.getExternalCacheDir().getAbsolutePath():"";
        return   path+ File.separator+fileName;
    }

    /**
     * uri文件copy到 目标文件路径
     * @param src
     * @param dstPath
     */
    public void copy(Context context,Uri src,String dstPath){
        // The destination file is created or truncated before the source is opened, so if opening
        // the source fails, the catch below removes the file just created.
        int readCount=0;
        InputStream inputStream=null;
        OutputStream outputStream=null;
        byte[] buffer = new byte[1024*4];
        try {
            outputStream=new FileOutputStream(new File(dstPath));
            inputStream=context.getContentResolver().openInputStream(src);
            // The loop stops when read returns 0 or -1. Any exception ends the copy and deletes
            // dstPath, so no empty or partial file is left.
            while ((readCount=inputStream.read(buffer))>0){
                outputStream.write(buffer,0,readCount);
            }
        }catch (Throwable e){
            new File(dstPath).delete();
        }
        // Each close has its own try, so a stream left null by a failed open, or a failing close,
        // does not stop the other stream from being closed.
        try {
            inputStream.close();
        }catch (Throwable e){
        }
        try {
            outputStream.close();
        }catch (Throwable e){
        }
    }
    /**
     * 文件路径copy到 目标uri
     * @param srcPath
     * @param dst
     */
    public void copy(Context context,String srcPath,Uri dst){
        // Copies in the other direction, from a local file into what the resolver opens for dst. A
        // failure only prints the trace and leaves the destination as written.
        int readCount=0;
        InputStream inputStream=null;
        OutputStream outputStream=null;
        byte[] buffer = new byte[1024*4];
        try {
            inputStream=new FileInputStream(new File(srcPath));
            outputStream=context.getContentResolver().openOutputStream(dst);
            while ((readCount=inputStream.read(buffer))>0){
                outputStream.write(buffer,0,readCount);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        try {
            inputStream.close();
        }catch (Throwable e){
        }
        try {
            outputStream.close();
        }catch (Throwable e){
        }
    }
    /**
     * Returns the text after the last dot. "photo.jpg" gives "jpg", a name without a dot gives the
     * whole name, and "." splits to an empty array and gives "".
     */
    public String getFileFormat(File file){
        String file_name=file.getName();
        String[] file_names=file_name.split("\\.");
        if(file_names.length>0){
            return file_names[file_names.length-1];
        }
        return "";
    }
    /**
     * Recursively removes a file or a directory tree, skipping any entry that is not both readable
     * and writable.
     */
    public void delete(File file) {
        if (!(file.canWrite() && file.canRead())) {
            return;
        }
        if (file.isFile()) {
            file.delete();
            return;
        }
        // The children are removed first, then the directory itself.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null when the directory cannot be listed; then only the directory
            // itself is deleted.
            if (files == null) {
                file.delete();
                return;
            }
            for (int i = 0; i < files.length; i++) {
                delete(files[i]);
            }
            file.delete();
        }
    }
    /**
     * Inserts an empty JPEG row named "<millis>.jpg" and returns its content Uri, so that a camera
     * or a copy can write into it.
     */
    public Uri createNewImagePath(Context context){
        String fileName=System.currentTimeMillis()+".jpg";
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.Images.Media.DESCRIPTION, fileName);
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/JPEG");
        return context.getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
    }
    /**
     * 把文件保存插入系统
     *
     * @param context
     * @return 图片Uri
     */
    public Uri addNewPhotoToSystem(Context context,String file_format,String filePath) {
        // Registers the existing file at filePath through the DATA column. The display name takes
        // the given extension, while the MIME type stays image/JPEG.
        String targetName = System.currentTimeMillis() + "."+file_format;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, targetName);
        values.put(MediaStore.Images.Media.DESCRIPTION, targetName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/JPEG");
        values.put(MediaStore.Images.Media.DATA, filePath);
        return context.getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
    /**
     * 把文件保存到系统
     * @param context
     * @return
     */
    public Uri addNewVideoToSystem(Context context,String file_format,String filePath) {
        // Works like the photo insert but uses the video table, and the MIME type is "video/" plus
        // the extension, so "mp4" gives "video/mp4".
        String targetName = System.currentTimeMillis() + "."+file_format;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, targetName);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/"+file_format);
        values.put(MediaStore.Images.Media.DATA, filePath);
        return context.getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }
}
