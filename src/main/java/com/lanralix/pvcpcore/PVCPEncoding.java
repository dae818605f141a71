package com.lanralix.pvcpcore;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * encoding tool
 */
public class PVCPEncoding {
    /**
     * returns the upper case hexadecimal MD5 of a string
     * @param text String
     * @return String
     */
    public static String upperMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder retVal = new StringBuilder();
            for (byte b : digest)
                retVal.append(String.format("%02X", b));
            return retVal.toString();
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
