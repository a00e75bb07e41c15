/*
 * Declares an empty final class with no fields or methods of its own.
 */
package com.evmevik.messenger;

public final class Marker2 {
}
