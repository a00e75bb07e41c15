/*
 * Checked IOException subtype that only passes its message to the superclass.
 */
package com.evmevik.messenger.http;

import java.io.IOException;

public class Base64DataException extends IOException {
	public Base64DataException(String message) {
		super(message);
	}
}
