package com.raltatia.datacollection;

/**
 * The client's credentials as read from its API key: id and secret, the key that signs requests
 * (hmac), the client code and the crash-report address.
 */
public final class ClientCredentials {
    public String hmac;
    public String clientId;
    public String clientSecret;
    public String code;
    public String sentryUrl;

    /**
     * sentryUrl is not set here and stays null until assigned; the other four are kept as passed.
     */
    public ClientCredentials(String hmac, String clientId, String clientSecret, String code) {
        this.hmac = hmac;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.code = code;
    }
}
