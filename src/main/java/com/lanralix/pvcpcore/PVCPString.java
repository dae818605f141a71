package com.lanralix.pvcpcore;

import java.util.Objects;

/**
 * string tool
 */
public class PVCPString {
    /**
     * tests whether string is empty
     * @param text String
     * @return boolean
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * tests whether string is a number
     * @param num String
     * @return boolean
     */
    public static boolean isNumber(String num) {
        return num.matches("[+-]?(\\d+(\\.\\d+)?|\\.\\d+)");
    }

    /**
     * splits a string
     * @param strString String
     * @param strDelimiter String
     * @return String[]
     */
    public static String[] split(String strString, String strDelimiter) {
        Objects.requireNonNull(strString, "Input string cannot be null.");
        if (isEmpty(strDelimiter))
            throw new NullPointerException("Delimeter cannot be null or empty.");
        if (strString.startsWith(strDelimiter))
            strString = strString.substring(strDelimiter.length());
        if (!strString.endsWith(strDelimiter))
            strString += strDelimiter;
        int intStartIndex = 0;
        int intMatchCount = 0;
        int intEndIndex;
        int itemIndex = 0;
        while ((intEndIndex = strString.indexOf(strDelimiter, intStartIndex)) != -1) {
            intMatchCount++;
            intStartIndex = intEndIndex + strDelimiter.length();
        }
        String[] arrString = new String[intMatchCount];
        intStartIndex = 0;
        while ((intEndIndex = strString.indexOf(strDelimiter, intStartIndex)) != -1) {
            String item = strString.substring(intStartIndex, intEndIndex);
            arrString[itemIndex] = item;
            intStartIndex = intEndIndex + strDelimiter.length();
            itemIndex++;
        }
        return arrString;
    }
}
