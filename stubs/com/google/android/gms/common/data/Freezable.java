// Stand-in for Google Play services' Freezable: an object that can give a lasting copy of itself.
package com.google.android.gms.common.data;

public interface Freezable<T> {
    T freeze();
}
