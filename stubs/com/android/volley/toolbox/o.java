// Stand-in for Volley's image container (its obfuscated name), only so that the first commit's obfuscated Volley pieces compile.
package com.android.volley.toolbox;

import android.graphics.Bitmap;

interface o {
    Bitmap getBitmap();
}
