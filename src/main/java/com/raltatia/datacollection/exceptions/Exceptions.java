package com.raltatia.datacollection.exceptions;

/**
 * The client's credentials and the server addresses. The credentials come from the client key the
 * host app hands in.
 */
public class Exceptions implements ExceptionsInterface {

    public static final class InstanceHolder {
        public static final Exceptions instance = new Exceptions();
    }

    /**
     * The servers' base address; a run points it at another server with the system property
     * "raltatia.baseUrl".
     */
    private static final String BASE_URL = "https://datacollection.example/";

    private String clientId;
    private String clientSecret;

    /**
     * The client key reads "client id:client secret"; the secret also keys the HMAC of uploads.
     * A key without ":" is a client id with no secret.
     */
    public synchronized void setClientKey(String clientKey) {
        int colon = clientKey == null ? -1 : clientKey.indexOf(':');
        clientId = colon < 0 ? clientKey : clientKey.substring(0, colon);
        clientSecret = colon < 0 ? null : clientKey.substring(colon + 1);
    }

    @Override
    public String getBaseUrl() {
        return System.getProperty("raltatia.baseUrl", BASE_URL);
    }

    @Override
    public synchronized String getClientId() {
        return clientId;
    }

    @Override
    public synchronized String getClientSecret() {
        return clientSecret;
    }
}
