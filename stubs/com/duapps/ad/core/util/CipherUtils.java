/*
 * Stands in for the DU ad SDK (com.duapps.ad): DES (CBC, no padding) decryption of the server's
 * hex payloads; the long key is the IV.
 */
package com.duapps.ad.core.util;

import java.nio.ByteBuffer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtils {

    /** Big-endian long of the 8 bytes from offset. */
    public static long bytesToLong(byte[] bytes, int offset) {
        return ByteBuffer.wrap(bytes, offset, 8).getLong();
    }

    public static byte[] decrypt(byte[] data, byte[] key, long iv) {
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"),
                    new IvParameterSpec(ByteBuffer.allocate(8).putLong(iv).array()));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot decrypt", e);
        }
    }
}
