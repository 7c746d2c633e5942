/*
 * Computes MD5 digests as lowercase hex, either of a string's UTF-8 bytes or of a file read in 8
 * KB chunks; both paths end in toHex.
 */
package com.pelrenia.uimodule.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具类，结果为小写十六进制字符串
 */
public class MD5 {

    /**
     * 字符串(UTF-8)的MD5
     */
    public static String getMd5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The IOException caught here can only be the UnsupportedEncodingException of
            // getBytes; it and a missing MD5 algorithm become an unchecked exception, while a null
            // str throws NullPointerException.
            return toHex(md.digest(str.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 文件的MD5，文件不存在或读取失败时返回null
     */
    public static String toFileMD5(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                // Only len bytes are hashed, so a short last read does not add stale bytes left in
                // the buffer.
                md.update(buffer, 0, len);
            }
            return toHex(md.digest());
        } catch (NoSuchAlgorithmException | IOException e) {
            LogUtils.w(e);
            // Read and open failures are logged and turned into null, so callers must check for
            // null.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte yields exactly two digits, high nibble first, so 0x05 gives "05"; the &
            // 0xf drops the sign the shift keeps, e.g. byte 0xA5 is -91, -91 >> 4 is -6, -6 & 0xf
            // is 10, giving 'a', then 5 gives '5'.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
