/*
 * Sorts list entries in ascending order of their order value.
 */
package com.lanvavik.watchfaces.bits.common.config;

import java.util.Comparator;

public class BitsConfigListEntryComparator implements Comparator<BitsConfigListEntry> {
    @Override
    public int compare(BitsConfigListEntry left, BitsConfigListEntry right) {
        return left.getOrder() - right.getOrder();
    }
}
