// Stand-in for Google Play services' ConnectionResult: the in-process data layer always connects,
// so the code only ever holds this as a listener parameter type.
package com.google.android.gms.common;

public class ConnectionResult {
}
