package com.raltatia.datacollection.measurements.base;

/**
 * A measurement result stamped with its time.
 */
public class TimeMeasurementResult {

    /**
     * Column names of the stored result; TIME holds the measurement time in milliseconds.
     */
    public enum SaveableField {
        TIME
    }
}
