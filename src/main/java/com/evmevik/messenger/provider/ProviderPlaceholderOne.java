/*
 * Declares an empty public class with no fields or methods.
 */
package com.evmevik.messenger.provider;

public class ProviderPlaceholderOne {

}
