/*
 * Static helpers for splitting comma-separated text, password-based AES encryption to and from hex
 * strings, big-endian int packing, and reading telephony identifiers with a random fallback.
 * encrypt and decrypt form a pair. encrypt derives a key from the seed and a fresh salt, then
 * writes salt, IV and ciphertext into one hex string that decrypt slices apart again, so the
 * layout in both must stay in step. generateRandomId builds on intToBytes, and both identifier
 * getters fall back to it.
 */
package com.cyrenex.android.cache;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Instances carry no state; the package-private constructor lets package code such as CacheManager
 * create one to register as a cache listener.
 */
public final class CryptoUtil {
    /**
     * Salt size in bytes; also the offset at which decrypt finds the IV.
     */
    private static final int SALT_LENGTH = 16;

    CryptoUtil() {
    }

    /**
     * Splits on every comma and drops empty fields, with no quoting or escaping. Example: "a,,b,"
     * gives ["a","b"]; null gives null and "" gives an empty array.
     */
    public static String[] splitCsv(String line) {
        if (line == null) {
            return null;
        }

        final int length = line.length();
        if (length == 0) {
            return new String[]{};
        }
        boolean hasData = false;
        int fieldStart = 0;
        int i = 0;
        List<String> result = new ArrayList<String>();
        while (i < length) {
            char ch = line.charAt(i);
            if (ch == ',') {
                // hasData stays false across consecutive commas, so empty fields are never added.
                if (hasData == true) {
                    result.add(line.substring(fieldStart, i));
                    hasData = false;
                }
                i++;
                fieldStart = i;
                continue;
            }
            hasData = true;
            i++;
        }

        if (hasData == true) {
            result.add(line.substring(fieldStart, i));
        }

        return result.toArray(new String[result.size()]);
    }

    public static String encrypt(String seed, String cleartext) {
        byte[] rawKey;
        try {
            // A fresh salt and IV on each call mean the same seed and text give a different string
            // every time.
            byte[] salt = new byte[SALT_LENGTH];
            new SecureRandom().nextBytes(salt);
            rawKey = deriveKey(seed, salt);
            byte[] result = null;

            // getBytes here and new String in decrypt both use the platform default charset, so
            // both ends need the same default for non-ASCII text.
            byte[] input = cleartext.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            // AES's block size is 16, so the output is 32 hex characters of salt, then 32 of IV,
            // then the ciphertext.
            int blockSize = cipher.getBlockSize();
            byte[] ivParams = new byte[blockSize];
            new SecureRandom().nextBytes(ivParams);
            IvParameterSpec ivSpec = new IvParameterSpec(ivParams);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);

            result = cipher.doFinal(input);

            if (result != null) {
                // the salt and the IV go in front of the ciphertext
                return toHex(salt) + toHex(ivParams) + toHex(result);
            }
        } catch (Exception e) {
            // Any failure is printed and reported as a null return.
            e.printStackTrace();
        }
        return null;
    }

    public static String decrypt(String seed, String ciphertext) {
        try {
            // Each pair of hex characters becomes one byte, and an odd trailing character is
            // dropped by the integer division. Bytes 0–15 are the salt, the next blockSize bytes
            // are the IV, and the rest is ciphertext.
            byte[] enc = new byte[ciphertext.length() / 2];
            for (int i = 0; i < enc.length; i++) {
                enc[i] = (byte) Integer.valueOf(ciphertext.substring(2 * i, 2 * i + 2), 16).intValue();
            }
            byte[] rawKey = deriveKey(seed, Arrays.copyOfRange(enc, 0, SALT_LENGTH));

            SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            int blockSize = cipher.getBlockSize();
            byte[] ivParams = Arrays.copyOfRange(enc, SALT_LENGTH, SALT_LENGTH + blockSize);
            IvParameterSpec ivSpec = new IvParameterSpec(ivParams);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);

            byte[] result = cipher.doFinal(enc, SALT_LENGTH + blockSize, enc.length - SALT_LENGTH - blockSize);

            return new String(result);
        } catch (Exception e) {
        }
        // Malformed hex, a padding failure or any other exception all end here as null.
        return null;
    }

    // derives a 128-bit AES key from the seed and the salt with PBKDF2
    private static byte[] deriveKey(String seed, byte[] salt) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        // The same seed and salt always give the same key, which is why encrypt stores the salt
        // with its output.
        SecretKey skey = factory.generateSecret(new PBEKeySpec(seed.toCharArray(), salt, 100000, 128));
        byte[] raw = skey.getEncoded();
        return raw;
    }

    /**
     * Two upper-case hex digits per byte, high nibble first; masking with 0x0f handles negative
     * bytes, so (byte)0xA5 becomes "A5". Null gives an empty string.
     */
    private static String toHex(byte[] buf) {
        if (buf == null) {
            return "";
        }
        String HEX = "0123456789ABCDEF";
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            result.append(HEX.charAt((buf[i] >> 4) & 0x0f)).append(HEX.charAt(buf[i] & 0x0f));
        }
        return result.toString();
    }

    /**
     * Big-endian: 0x01020304 gives {1,2,3,4}. For negative i the remainder is negative but
     * congruent mod 256, so each byte cast still keeps the right low 8 bits.
     */
    public static byte[] intToBytes(int i) {
        byte[] toreturn = new byte[4];
        toreturn[3] = (byte) (i % 256);
        i = i >> 8;
        toreturn[2] = (byte) (i % 256);
        i = i >> 8;
        toreturn[1] = (byte) (i % 256);
        i = i >> 8;
        toreturn[0] = (byte) (i % 256);
        return toreturn;
    }

    /**
     * Packs epoch seconds, the low 32 bits of nanoTime and two Random ints into 16 bytes, then
     * Base64 without line breaks, giving 24 characters.
     */
    private static String generateRandomId() {
        int i1 = (int) (System.currentTimeMillis() / 1000);
        int i2 = (int) System.nanoTime();
        int i3 = new Random().nextInt();
        int i4 = new Random().nextInt();

        byte[] b1 = intToBytes(i1);
        byte[] b2 = intToBytes(i2);
        byte[] b3 = intToBytes(i3);
        byte[] b4 = intToBytes(i4);

        byte[] id = new byte[16];
        System.arraycopy(b1, 0, id, 0, b1.length);
        System.arraycopy(b2, 0, id, 4, b2.length);
        System.arraycopy(b3, 0, id, 8, b3.length);
        System.arraycopy(b4, 0, id, 12, b4.length);

        return Base64.encodeToString(id, Base64.NO_WRAP);
    }

    /**
     * Returns the telephony device id, or a new random id when CacheValue.isEmpty rejects it or
     * the lookup throws. The random value is not stored, so repeated calls then return different
     * ids.
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;

        try {
            if (context != null) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    deviceId = tm.getDeviceId();
                }
            }
        } catch (Exception e) {
        }

        if (ChocolateCache.CacheValue.isEmpty(deviceId)) {
            deviceId = generateRandomId();
        }
        return deviceId;
    }

    /**
     * Same pattern as getDeviceId for the subscriber id, including a fresh random id on each
     * fallback.
     */
    public static String getSubscriberId(Context context) {
        String subscriberId = null;
        try {
            if (context != null) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    subscriberId = tm.getSubscriberId();
                }
            }
        } catch (Exception e) {
        }

        if (ChocolateCache.CacheValue.isEmpty(subscriberId)) {
            subscriberId = generateRandomId();
        }

        return subscriberId;
    }
}
