package com.raltatia.datacollection.measurements;

/**
 * Holds the kinds of measurement the SDK stores and sends.
 */
public class MeasurementManager {

    /**
     * The order is fixed: SendingConfig.buildUrl picks the upload path by position.
     */
    public enum MeasurementClass {
        EMPTY,
        CORE,
        CORE_X_REPORT,
        CORE_X_SPEED,
        CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST,
        CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST,
        CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST,
        CORE_X_NETFLIX_EXOPLAYER_VIDEOTEST,
        CORE_X_UDP,
        // Positions 9 and 10 are used by no code here; they keep DAILY at 11, where buildUrl
        // reads it.
        RESERVED_9,
        RESERVED_10,
        DAILY
    }
}
