package com.raltatia.datacollection.utils;

/**
 * Shared constants and switches of the SDK.
 */
public class Utils {

    public static final long oneHourInMilliseconds = 60 * 60 * 1000L;

    /**
     * Set by the host app to stop every upload.
     */
    public static volatile boolean uploadDisabled;

    public static boolean isUploadDisabled() {
        return uploadDisabled;
    }
}
