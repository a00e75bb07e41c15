// Stand-in for Google Play services' GooglePlayServicesNotAvailableException: the host program is absent here.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
