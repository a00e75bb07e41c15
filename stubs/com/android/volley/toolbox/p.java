// Stand-in for Volley's image listener (its obfuscated name), only so that the first commit's obfuscated Volley pieces compile.
package com.android.volley.toolbox;

import com.android.volley.VolleyError;

interface p {
    void e(VolleyError error);

    void a(o response, boolean isImmediate);
}
