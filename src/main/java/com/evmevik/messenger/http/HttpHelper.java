/*
 * Empty class with no fields, methods or behaviour.
 */
package com.evmevik.messenger.http;

public class HttpHelper {
}
