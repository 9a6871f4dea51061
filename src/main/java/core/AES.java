/*
 * Encrypts and decrypts the game API's text with one fixed AES key, turning cipher bytes into
 * Base64 and back. Any exception is logged and becomes an empty string, so callers cannot tell a
 * failure from empty input.
 */
package core;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The game API's encoding: AES with the key below, carried as Base64 text.
 */
public class AES {

    private static final byte[] KEY = "gameapi-aes-key1".getBytes();

    public static String Encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            // NO_WRAP keeps the Base64 on one line; the DEFAULT flag used in Decode also accepts
            // that form.
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            Utils.Log("AES.Encrypt error " + e.getMessage());
            return "";
        }
    }

    // Text that is not this encoding decodes to "".
    public static String Decode(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            Utils.Log("AES.Decode error " + e.getMessage());
            return "";
        }
    }
}
