/*
 * Checks the salt and sign fields that Gson writes for a RequestSigner, and the md5 and base64
 * helpers on a fixed input.
 */
package com.zalmetor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestSignerTest {

    @Test
    public void signIsMd5OfSecretAndSalt() {
        JsonObject signed = new Gson().toJsonTree(new RequestSigner()).getAsJsonObject();
        int salt = Integer.parseInt(signed.get("salt").getAsString());
        // The salt is a number from 0 to 899, and sign must equal md5 of the secret followed by
        // that salt.
        assertTrue(salt >= 0 && salt < 900);
        assertEquals(RequestSigner.md5("YOUR_SIGNING_SECRET" + salt), signed.get("sign").getAsString());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", RequestSigner.md5("abc"));
        // trim() makes the check ignore any trailing whitespace in the encoder's output.
        assertEquals("YWJj", RequestSigner.base64("abc").trim());
    }
}
