/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS7 padding, and generates random
 * 256-bit keys. Ciphertext from encrypt carries its own IV in its first block, so decrypt needs
 * only the key. The codec field is not used by these static methods; callers read it from an
 * instance to turn keys and ciphertext into text.
 */
package com.raltatia.datacollection.crypto;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// Symmetric encryption based on AES-256
final class AesCipher {
    private static final Charset utf8Charset = Charset.forName("UTF-8");

    StringCodec codec;

    AesCipher(StringCodec stringCodec) {
        codec = stringCodec;
    }

    static byte[] generateKey() throws NoSuchAlgorithmException {
        int aesKeyLengthInBits = 256;
        SecureRandom secureRandom = new SecureRandom();
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        // 256 bits gives a 32-byte encoded key.
        keyGenerator.init(aesKeyLengthInBits, secureRandom);

        return keyGenerator.generateKey().getEncoded();
    }

    static byte[] encrypt(byte[] keyBytes, byte[] messageBytes) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecureRandom secureRandom = new SecureRandom();
        int initializationVectorLength = 16;
        byte[] initializationVectorBytes = new byte[initializationVectorLength];
        secureRandom.nextBytes(initializationVectorBytes);

        SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES/CBC/PKCS7Padding");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        // With only a SecureRandom, the provider picks its own IV and does not return it; the
        // prepended random block is what lets decrypt work without that IV.
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, secureRandom);

        // A random first block is prepended, so decrypt() can use the first ciphertext block as IV
        byte[] encryptInputBytes = new byte[initializationVectorLength + messageBytes.length];
        System.arraycopy(initializationVectorBytes, 0, encryptInputBytes, 0, initializationVectorLength);
        System.arraycopy(messageBytes, 0, encryptInputBytes, initializationVectorLength, messageBytes.length);

        return cipher.doFinal(encryptInputBytes);
    }

    static byte[] decrypt(byte[] keyBytes, byte[] encryptedBytes) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        final int initializationVectorLength = 16;

        // In CBC, each plaintext block depends only on its own ciphertext block and the one before
        // it. Using block one as the IV and decrypting the rest therefore yields exactly the
        // message, with the random block dropped. Input shorter than 16 bytes makes the second
        // copyOfRange throw IllegalArgumentException.
        final byte[] initializationVectorBytes = Arrays.copyOfRange(encryptedBytes, 0, initializationVectorLength);
        final byte[] encryptedBytes2 = Arrays.copyOfRange(encryptedBytes, initializationVectorLength, encryptedBytes.length);

        IvParameterSpec ivParameterSpec = new IvParameterSpec(initializationVectorBytes);

        SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);

        return cipher.doFinal(encryptedBytes2);
    }
}
