package com.raltatia.datacollection.exceptions;

/**
 * Server addresses and client credentials used by the sending modules.
 */
public interface ExceptionsInterface {
    String getBaseUrl();

    String getClientId();

    String getClientSecret();
}
