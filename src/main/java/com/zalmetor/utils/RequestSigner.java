/*
 * Creates a salt and signature pair for requests, with both fields exposed to Gson under the names
 * salt and sign. The constructor fills both fields, and the static md5 and base64 helpers encode
 * strings.
 */
package com.zalmetor.utils;

import android.util.Base64;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class RequestSigner {

    @Expose
    @SerializedName("salt")
    private String salt;

    @Expose
    @SerializedName("sign")
    private String sign;

    public RequestSigner() {
        // The salt is a decimal string from 0 to 899.
        salt = "" + randomSalt();
        // The sign is the md5 hex of a fixed prefix followed by the salt, so anyone holding the
        // same prefix can recompute it from the salt.
        sign = md5("YOUR_SIGNING_SECRET" + salt);
    }

    private int randomSalt() {
        Random random = new Random();
        return random.nextInt(900);
    }

    public static String md5(String value) {
        // Stays null if MD5 is unavailable, because the exception is only printed.
        String md5 = null;
        try {
            //Create MessageDigest object for MD5
            MessageDigest digest = MessageDigest.getInstance("MD5");

            //Update input string in message digest
            digest.update(value.getBytes());

            //Converts message digest value in base 16 (hex)
            byte[] bytes = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // %02x gives two lowercase hex digits per byte, negative bytes included: (byte) -1
                // becomes ff, so a 16-byte digest yields 32 characters.
                hexString.append(String.format("%02x", bytes[i]));
            }

            md5 = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }

    public static String base64(String value) {
        // getBytes uses the platform charset, and the DEFAULT flag adds line breaks to the output,
        // including one at the end.
        byte[] data = Base64.encode(value.getBytes(), Base64.DEFAULT);
        return new String(data);
    }
}
