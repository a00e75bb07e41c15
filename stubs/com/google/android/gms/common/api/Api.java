// Stand-in for Google Play services' Api: the host program is absent here.
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

/** An API a GoogleApiClient connects to. */
public class Api {

    /** What connecting to this API gives right now; an API that needs a signed-in account overrides it. */
    protected int connectionResult() {
        return ConnectionResult.SUCCESS;
    }
}
