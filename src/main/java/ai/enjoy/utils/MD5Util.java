/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as lowercase hex.
 */
package ai.enjoy.utils;

import com.elvishew.xlog.XLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    private static final String TAG = "MD5Util";

    /**
     * 计算字符串的 MD5（小写 32 位 Hex）
     */
    public static String MD5(String key) {
        try {
            // Null or empty input returns null instead of a hash.
            if (key == null || key.isEmpty()) return null;
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xFF turns the signed byte into 0..255, and one-digit results get a leading
                // zero, so 16 digest bytes give 32 characters. Example: byte -1 becomes 255, "ff";
                // byte 10 becomes "a", padded to "0a".
                String s = Integer.toHexString(b & 0xFF);
                if (s.length() == 1) sb.append('0');
                sb.append(s);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            XLog.tag(TAG).e("AudioFileManager", "MD5 算法不可用", e);
            return null;
        } catch (Exception e) {
            XLog.tag(TAG).e("AudioFileManager", "计算 MD5 失败", e);
            return null;
        }
    }

}
