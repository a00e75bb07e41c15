// Stand-in for the Facebook SDK's HttpMethod: the sign-in service is not rebuilt.
package com.facebook;

/**
 * Only GET is defined here, while the SDK enum also has POST and DELETE.
 */
public enum HttpMethod {
    GET
}
