/*
 * Turns ClientCredentials into one storable string and back again. encodeCredentials makes a fresh
 * AES key and encrypts the five fields separately, then joins the Base64 key and the five Base64
 * ciphertexts with "&". decodeCredentials splits on "&", uses the first part as the key and
 * decrypts the other five in the same order. Both methods return null on any exception instead of
 * throwing.
 */
package com.raltatia.datacollection.crypto;

import com.raltatia.datacollection.ClientCredentials;

import java.nio.charset.Charset;

public final class CredentialsCodec {
    private static final Charset utf8Charset = Charset.forName("UTF-8");

    public static String encodeCredentials(ClientCredentials clientCredentials) {
        try {
            StringCodec codec = new Base64Codec();
            AesCipher aesManager = new AesCipher(codec);

            byte[] key = AesCipher.generateKey();

            // Fields are encoded as UTF-8, but decodeCredentials reads them back with new String,
            // which uses the platform default charset.
            byte[] encryptedId = AesCipher.encrypt(key, clientCredentials.clientId.getBytes(utf8Charset));
            byte[] encryptedSecret = AesCipher.encrypt(key, clientCredentials.clientSecret.getBytes(utf8Charset));
            byte[] encryptedHmac = AesCipher.encrypt(key, clientCredentials.hmac.getBytes(utf8Charset));
            byte[] encryptedCode = AesCipher.encrypt(key, clientCredentials.code.getBytes(utf8Charset));
            byte[] encryptedSentryUrl = AesCipher.encrypt(key, clientCredentials.sentryUrl.getBytes(utf8Charset));

            // "&" never occurs in Base64 output, which uses only letters, digits, '+', '/' and
            // '=', so splitting on it recovers exactly six parts.
            String result = codec.encode(key) + "&" +
                    codec.encode(encryptedId) + "&" +
                    codec.encode(encryptedSecret) + "&" +
                    codec.encode(encryptedHmac) + "&" +
                    codec.encode(encryptedCode) + "&" +
                    codec.encode(encryptedSentryUrl);
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    static ClientCredentials decodeCredentials(String credentialsResult) {
        try {
            StringCodec base64Codec = new Base64Codec();
            AesCipher aesCipher = new AesCipher(base64Codec);

            // Fewer than six parts throws ArrayIndexOutOfBoundsException, which the catch below
            // turns into null.
            String[] split = credentialsResult.split("&");
            byte[] keyBytes = base64Codec.decode(split[0]);
            byte[] encryptedIdBytes = base64Codec.decode(split[1]);
            byte[] encryptedSecretBytes = base64Codec.decode(split[2]);
            byte[] encryptedHmacBytes = base64Codec.decode(split[3]);
            byte[] encryptedCodeBytes = base64Codec.decode(split[4]);
            byte[] encryptedSentryUrlBytes = base64Codec.decode(split[5]);

            byte[] clientIdBytes = AesCipher.decrypt(keyBytes, encryptedIdBytes);
            byte[] clientSecretBytes = AesCipher.decrypt(keyBytes, encryptedSecretBytes);
            byte[] hmacBytes = AesCipher.decrypt(keyBytes, encryptedHmacBytes);
            byte[] codeBytes = AesCipher.decrypt(keyBytes, encryptedCodeBytes);
            byte[] sentryUrlBytes = AesCipher.decrypt(keyBytes, encryptedSentryUrlBytes);

            ClientCredentials clientCredentials = new ClientCredentials(new String(hmacBytes), new String(clientIdBytes), new String(clientSecretBytes), new String(codeBytes));
            clientCredentials.sentryUrl = new String(sentryUrlBytes);

            return clientCredentials;
        } catch (Exception e) {
            return null;
        }
    }
}
