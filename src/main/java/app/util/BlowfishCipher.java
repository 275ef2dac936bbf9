/*
 * Encrypts and decrypts strings with Blowfish under a string key, and converts bytes to and from
 * hex so ciphertext can travel as text. Key and text bytes use the platform default charset, and
 * "Blowfish" takes the provider's default mode and padding, so decrypt must run on a matching
 * setup. A round trip is decrypt(k, fromHex(toHex(encrypt(k, t)))).
 */
package app.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class BlowfishCipher {
    public byte[] encrypt(String key, String text) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "Blowfish");
        Cipher cipher = Cipher.getInstance("Blowfish");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(text.getBytes());
    }

    public String decrypt(String key, byte[] textBytes) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "Blowfish");
        Cipher cipher = Cipher.getInstance("Blowfish");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(textBytes);
        return new String(decrypted);
    }

    /**
     * Writes two lowercase hex digits per byte, padding values below 16 with a leading 0: 0x0A
     * gives "0a" and -1 gives "ff". Null gives null, and an empty array gives "".
     */
    public static String toHex(byte[] buf) {
        if (buf == null)
            return null;
        String res = "";
        for (int i = 0; i < buf.length; i++) {
            if ((buf[i] & 0xFF) < 16)
                res = res + "0" + Integer.toHexString((buf[i] & 0xFF));
            else
                res = res + Integer.toHexString((buf[i] & 0xFF));
        }
        return res;
    }

    /**
     * Reads pairs of hex digits, so "0aff" gives {10, -1}. An odd length throws
     * StringIndexOutOfBoundsException on the last pair.
     */
    public static byte[] fromHex(String hex) {
        byte[] binary = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length(); i += 2) {
            binary[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }
        return binary;
    }

}
