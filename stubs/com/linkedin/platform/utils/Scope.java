// Stand-in for the LinkedIn SDK's scope class (its obfuscated name): the sign-in service is not rebuilt.
package com.linkedin.platform.b;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class a {

    /** Basic profile permission. */
    public static final a HO = new a("r_basicprofile");
    /** E-mail address permission. */
    public static final a HQ = new a("r_emailaddress");

    private final String permissions;

    private a(String permissions) {
        this.permissions = permissions;
    }

    /** The scope holding all the given permissions. */
    public static a a(a... parts) {
        List<String> names = new ArrayList<>();
        for (a part : parts) {
            names.add(part.permissions);
        }
        return new a(TextUtils.join(" ", names));
    }
}
