package com.velverel.support;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests of files, for checking the expansion files.
 */
public class MD5 {

    /** The file's MD5 as 32 lowercase hex digits, or null when the file can't be read. */
    public static String md5sum(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** True when the file can be read and its MD5 is md5 (hex, either case). */
    public static boolean checkMD5Sum(String path, String md5) {
        String sum = md5sum(path);
        return sum != null && sum.equalsIgnoreCase(md5);
    }
}
