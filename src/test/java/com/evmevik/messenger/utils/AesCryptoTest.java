/*
 * Tests AesCrypto's encrypt and decrypt on a JSON text with escaped quotes, a slash and non-ASCII
 * characters. The cipher must be plain Base64. Decrypt must also accept it wrapped in quotes, with
 * slashes escaped as \/ and a trailing newline, as a JSON string reply carries it.
 */
package com.evmevik.messenger.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AesCryptoTest {

    private static final String JSON = "{\"iduser\":\"7\",\"Name\":\"Zo\u00eb \\\"Z\\\" / \u0417\u043e\u044f\"}";

    @Test
    public void roundTripAcceptsTheReplyBodyAsSentOrQuoted() throws Exception {
        String cipher = AesCrypto.encrypt("user-key-1", JSON);

        assertTrue(cipher, cipher.matches("[A-Za-z0-9+/]+=*"));
        assertEquals(JSON, AesCrypto.decrypt("user-key-1", cipher));
        assertEquals(JSON, AesCrypto.decrypt("user-key-1", "\"" + cipher + "\""));
        assertEquals(JSON, AesCrypto.decrypt("user-key-1", "\"" + cipher.replace("/", "\\/") + "\"\n"));
    }

    @Test
    public void anotherKeyDoesNotOpenIt() throws Exception {
        String cipher = AesCrypto.encrypt("user-key-1", JSON);
        String opened;
        try {
            opened = AesCrypto.decrypt("user-key-2", cipher);
        } catch (Exception expected) {
            return;
        }
        // A wrong key may either throw or return other text. Both pass; only getting the original
        // text back fails.
        assertNotEquals(JSON, opened);
    }
}
