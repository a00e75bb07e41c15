/*
 * Declares an empty class with no fields or methods in this package.
 */
package com.evmevik.messenger.chat;

class PlaceInfoAdapter$1 {
}
