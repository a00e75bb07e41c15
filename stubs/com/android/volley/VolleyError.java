// Stand-in for Volley's VolleyError, only so that the first commit's Volley pieces compile.
package com.android.volley;

/**
 * Unlike Volley's, this has no networkResponse field or other constructors.
 */
public class VolleyError extends Exception {
}
