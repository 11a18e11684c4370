/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as lowercase hex, or an empty
 * string if the MD5 algorithm is unavailable.
 */
package info.cc.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Md5Utils {
    /**
     * 字符串 转换成 MD5
     *
     * 返回MD5
     */
    public static String stringToMD5(String string) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            return "";
        }
        byte[] hash = md5.digest(string.getBytes(StandardCharsets.UTF_8));
        StringBuffer hex = new StringBuffer();

        for (int i = 0; i < hash.length; i++) {
            // Masking turns a signed byte such as -1 into 255 ("ff"), and values below 16 get a
            // leading zero, so the 16 bytes give 32 characters.
            if ((0xFF & hash[i]) < 0x10) {
                hex.append("0" + Integer.toHexString((0xFF & hash[i])));
            } else {
                hex.append(Integer.toHexString(0xFF & hash[i]));
            }
        }
        return hex.toString();
    }

}
