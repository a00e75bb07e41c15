// Stand-in for Google Play services' GooglePlayServicesRepairableException: the host program is absent here.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
