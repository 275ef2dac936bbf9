package com.raltatia.datacollection.measurements;

/**
 * What a measurement is asked to do: its name, its class and whether its result is stored.
 */
public class MeasurementInstruction {

    /**
     * Shared instruction for measurements run only to check a condition; created on first use.
     */
    public static MeasurementInstruction emptyInstruction;

    public final String name;
    public final MeasurementManager.MeasurementClass measurementClass;
    public final boolean saveResult;

    public MeasurementInstruction(String name, MeasurementManager.MeasurementClass measurementClass, boolean saveResult) {
        this.name = name;
        this.measurementClass = measurementClass;
        this.saveResult = saveResult;
    }
}
