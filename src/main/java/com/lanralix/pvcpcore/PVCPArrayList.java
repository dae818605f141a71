package com.lanralix.pvcpcore;

import java.util.ArrayList;

/**
 * array list tool
 */
public class PVCPArrayList {
    /**
     * tests whether list is empty
     * @param list java.util.ArrayList
     * @return boolean
     */
    public static boolean isEmpty(ArrayList<?> list) {
        return list == null || list.isEmpty();
    }
}
