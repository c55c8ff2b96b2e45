/*
 * Size tiers of a complication layout that renderers branch on when choosing content.
 */
package com.lanvavik.watchfaces.bits.common.renderers;

public enum ComplicationLayoutSize {
    XS,
    S,
    M,
    L,
    XL,
    XXL,
    FULL
}
