/*
 * Verbose logging hook; v has an empty body, so calls output nothing.
 */
package info.cc.utils;

public class DebugLog {

	public static void v(String TAG, String msg) {
	}
}
