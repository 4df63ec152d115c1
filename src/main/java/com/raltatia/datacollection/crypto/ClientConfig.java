/*
 * Holds the client's id, secret, hmac, code and reporting URL. getInstance returns one shared
 * object and reloads it on every call from the stored client key, which CredentialsCodec decodes.
 * If nothing is stored or decoding returns null, the fields keep their previous values.
 * parseApiKey is separate: it derives an AES key from a built-in Base64 constant, decrypts the
 * Base64 API key with it, and reads the client fields from the resulting JSON.
 */
package com.raltatia.datacollection.crypto;

import android.text.TextUtils;

import com.raltatia.datacollection.ClientCredentials;
import com.raltatia.datacollection.fields.Prefs;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ClientConfig implements ClientIdentity {
    private String clientId;
    private String clientSecret;
    private String hmac;
    public String sentryUrl;
    private String code;

    /**
     * Each call re-reads preferences, so values stored after an earlier call are picked up by the
     * same shared object.
     */
    public static ClientConfig getInstance() {
        final ClientConfig config = SingletonHolder.instance;
        config.loadConfig();
        return config;
    }

    private ClientConfig() { }

    private void loadConfig() {
        final String encodedClientIdentity = Prefs.getClientKey();

        if (!TextUtils.isEmpty(encodedClientIdentity)) {
            final ClientCredentials clientCredentials = CredentialsCodec.decodeCredentials(encodedClientIdentity);
            if (clientCredentials != null) {
                clientId = clientCredentials.clientId;
                clientSecret = clientCredentials.clientSecret;
                hmac = clientCredentials.hmac;
                code = clientCredentials.code;
                sentryUrl = clientCredentials.sentryUrl;
            }
        }
    }

    /**
     * Steps: Base64-decode the constant, split its bytes into even and odd positions, and XOR the
     * two halves pairwise. The result is Base64 text, which is decoded into the AES key used to
     * decrypt the API key. Example of the split: bytes b0 to b5 give halves b0, b2, b4 and b1, b3,
     * b5.
     */
    public static ClientCredentials parseApiKey(KeyHolder clientKey) throws CryptoException {
        String code = "";
        String clientId = "";
        String clientSecret = "";
        String sentryUrl = null;
        String hmac = "";

        String apiKey = clientKey.apiKey;

        final AesCipher aesCipher = new AesCipher(new Base64Codec());
        final String decodedClientConfig;
        try {
            final CodecHolder obfuscationCodec = new CodecHolder(aesCipher.codec);
            final String encodedFixedKey = "j70UUkwW+JEfWjpZJRWun8WQxLBoXVAR67p+D5zddDDJnK7qE0RlUbiJ079tWcKEqN39xeKw9Zmq+k8svN97Og==";
            final byte[] combinedKey = obfuscationCodec.codec.decode(encodedFixedKey);
            // Integer division, so an odd-length array drops its last byte.
            final byte[] encryptedKeyBytes = new byte[combinedKey.length / 2];
            final byte[] xoringKeyBytes = new byte[encryptedKeyBytes.length];

            for (int i = 0; i < encryptedKeyBytes.length; i++) {
                encryptedKeyBytes[i] = combinedKey[i * 2];
                xoringKeyBytes[i] = combinedKey[(i * 2) + 1];
            }

            new Placeholder();
            // XOR the interleaved halves back together; an empty half gives an empty key
            final byte[] keyBytes;
            if (encryptedKeyBytes.length != 0 && xoringKeyBytes.length != 0) {
                keyBytes = new byte[encryptedKeyBytes.length];
                for (int i = 0; i < encryptedKeyBytes.length; i++) {
                    // Both halves have the same length, so i % length is just i.
                    keyBytes[i] = (byte) (encryptedKeyBytes[i] ^ xoringKeyBytes[i % xoringKeyBytes.length]);
                }
            } else {
                keyBytes = new byte[0];
            }

            // new String uses the platform default charset.
            final String keyString = new String(keyBytes);
            // keyString is itself Base64 text; its decoded bytes become the AES key.
            final byte[] apiKeyBytes = aesCipher.codec.decode(keyString);
            final StringCodec codec = aesCipher.codec;
            final byte[] apiKeyBytes2 = codec.decode(apiKey);
            final byte[] decryptedApiKeyBytes = AesCipher.decrypt(apiKeyBytes, apiKeyBytes2);
            decodedClientConfig = new String(decryptedApiKeyBytes);
        } catch (NoSuchPaddingException | InvalidAlgorithmParameterException | NoSuchAlgorithmException
                | IllegalBlockSizeException | BadPaddingException | InvalidKeyException exception) {
            // Every crypto failure becomes a CryptoException with this fixed message, and the
            // original exception is not attached.
            throw new CryptoException("There was a problem with API KEY. Please make sure you've used the correct one, or contact SDK developer.");
        }

        // Keys are read in the order below, so a missing key leaves only the fields after it at
        // their starting values: empty strings, or null for sentryUrl. A missing client object
        // leaves all of them at those values.
        try {
            JSONObject jsonObject = new JSONObject(decodedClientConfig);
            jsonObject = jsonObject.getJSONObject("client");
            hmac = jsonObject.getString("hmac");
            clientId = jsonObject.getString("id");
            clientSecret = jsonObject.getString("secret");
            code = jsonObject.getString("code");
            sentryUrl = jsonObject.getString("sentryUrl");
        } catch (JSONException e) {
            // Keep the values read so far; the remaining fields keep their defaults
        }

        // Constructor argument order is hmac, id, secret, code.
        final ClientCredentials clientCredentials = new ClientCredentials(hmac, clientId, clientSecret, code);
        clientCredentials.sentryUrl = sentryUrl;

        return clientCredentials;
    }

    @Override
    public final String getClientId() {
        return clientId;
    }

    @Override
    public final String getClientSecret() {
        return clientSecret;
    }

    @Override
    public final String getHmac() {
        return hmac;
    }

    static final class SingletonHolder {
        private static final ClientConfig instance = new ClientConfig();
    }

}
