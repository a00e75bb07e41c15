// Stand-in for the LinkedIn SDK's Scope: the sign-in service is not rebuilt.
package com.linkedin.platform.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Scope {

    /** Basic profile permission. */
    public static final Scope R_BASICPROFILE = new Scope("r_basicprofile");
    /** E-mail address permission. */
    public static final Scope R_EMAILADDRESS = new Scope("r_emailaddress");

    private final String permissions;

    private Scope(String permissions) {
        this.permissions = permissions;
    }

    /** The scope holding all the given permissions. */
    public static Scope build(Scope... parts) {
        List<String> names = new ArrayList<>();
        for (Scope part : parts) {
            names.add(part.permissions);
        }
        return new Scope(TextUtils.join(" ", names));
    }
}
