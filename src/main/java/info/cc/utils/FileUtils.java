/*
 * Stateless file helpers: building paths under the app's cache directories, copying bytes between
 * a content Uri and a file path in 4 KB chunks, recursive deletion, extension parsing, and
 * inserting new image or video rows into MediaStore. The Uri-to-path copy is how Http turns
 * content Uris into plain files before uploading them.
 */
package info.cc.utils;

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

	public Uri getFileProvider(Context context, File file) {
		// The authority is the package name plus ".fileprovider", so a FileProvider declared with
		// that authority is needed for the Uri to resolve.
		return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
	}

	/**
	 * 获取新文件路径
	 *
	 * @param context
	 * @param fileName
	 * @return
	 */
	public String getNewFilePath(Context context, String fileName) {
		// new path
		File file = context.getExternalCacheDir();
		String dirPath = file != null ? file.getAbsolutePath() : null;
		return dirPath + File.separator + fileName;
	}

	/**
	 * 获取缓存文件路径
	 *
	 * @param context
	 * @param fileName
	 * @return
	 */
	public String getCacheFilePath(Context context, String fileName) {
		// cache path
		File file = context.getCacheDir();
		String dirPath = file.getAbsolutePath();
		// Internal cache directory, then a separator, then the name; for example "123_a.jpg"
		// becomes <cacheDir>/123_a.jpg. No file is created here.
		return dirPath + File.separator + fileName;
	}

	/**
	 * 拷贝文件
	 *
	 * @param context
	 * @param uri
	 * @param destPath
	 */
	public void copy(Context context, Uri uri, String destPath) {
		// Streams the Uri's content into destPath 4096 bytes at a time. On any failure the partial
		// destination file is deleted, so no truncated copy is left behind.
		byte[] buffer = new byte[1024 * 4];
		OutputStream os = null;
		InputStream is = null;
		try {
			os = new FileOutputStream(new File(destPath));
			is = context.getContentResolver().openInputStream(uri);

			int len;
			while ((len = is.read(buffer)) > 0) {
				os.write(buffer, 0, len);
			}
		} catch (Throwable e) {
			new File(destPath).delete();
		} finally {
			try {
				is.close();
			} catch (Throwable e) {
			}
			try {
				os.close();
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * 拷贝文件
	 *
	 * @param context
	 * @param srcPath
	 * @param destUri
	 */
	public void copy(Context context, String srcPath, Uri destUri) {
		byte[] buffer = new byte[1024 * 4];
		OutputStream os = null;
		InputStream is = null;
		try {
			is = new FileInputStream(new File(srcPath));
			os = context.getContentResolver().openOutputStream(destUri);

			int len;
			while ((len = is.read(buffer)) > 0) {
				os.write(buffer, 0, len);
			}
		} catch (Throwable e) {
			// Unlike the Uri-to-file copy, a failure here is only printed, and whatever was
			// already written to destUri stays.
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (Throwable e) {
			}
			try {
				os.close();
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * 获取文件格式
	 *
	 * @param file
	 * @return
	 */
	public String getFileFormat(File file) {
		String[] names = file.getName().split("\\.");
		// Returns the text after the last dot: "a.tar.gz" gives "gz", and a name with no dot, such
		// as "README", comes back whole.
		return names.length > 0 ? names[names.length - 1] : "";
	}

	/**
	 * 删除目录或文件
	 *
	 * @param file
	 */
	public void delete(File file) {
		// Only entries that are both readable and writable are removed. A directory is emptied
		// depth-first before it is deleted, and a directory that cannot be listed is deleted
		// directly.
		if (file.canWrite() && file.canRead()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File[] files = file.listFiles();
				if (files == null) {
					file.delete();
					return;
				} else {
					for (File file1 : files) {
						delete(file1);
					}
					file.delete();
				}
			}
		}
	}

	/**
	 * 在系统中创建图片
	 *
	 * @param context
	 * @return
	 */
	public Uri createNewImagePath(Context context) {
		// Inserts a new JPEG row named by the current millisecond timestamp and returns its Uri,
		// which the caller can write into.
		String fileName = System.currentTimeMillis() + ".jpg";
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
		values.put(MediaStore.Images.ImageColumns.DESCRIPTION, fileName);
		values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/JPEG");
		return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * 添加图片路径到系统
	 *
	 * @param format
	 * @param imagePath
	 */
	public Uri addNewPhotoToSystem(Context context, String format, String imagePath) {
		String fileName = System.currentTimeMillis() + "." + format;
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
		values.put(MediaStore.Images.ImageColumns.DESCRIPTION, fileName);
		values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/JPEG");
		// Stores the existing file's path in the DATA column, so the row points at imagePath
		// instead of at new storage.
		values.put(MediaStore.Images.ImageColumns.DATA, imagePath);
		return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * 添加视频路径到系统
	 *
	 * @param context
	 * @param format
	 * @param videoPath
	 */
	public Uri addNewVideoToSystem(Context context, String format, String videoPath) {
		String fileName = System.currentTimeMillis() + "." + format;
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
		// The MIME type comes from format, so "mp4" gives "video/mp4" and a display name of
		// <timestamp>.mp4.
		values.put(MediaStore.Video.Media.MIME_TYPE, "video/" + format);
		values.put(MediaStore.Video.Media.DATA, videoPath);
		return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
	}
}
