package com.raltatia.datacollection.measurements.templates;

import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * A measurement that runs once per instruction and keeps its latest result.
 */
public abstract class SingleMeasurement {

    protected Result result;

    public abstract void perform(MeasurementInstruction instruction);

    public Result retrieveResult() {
        return result;
    }

    /**
     * The event the measurement found to hold; EMPTY when none.
     */
    public static class Result {
        private final ScheduleManager.Event event;

        public Result(ScheduleManager.Event event) {
            this.event = event;
        }

        public ScheduleManager.Event getEvent() {
            return event;
        }
    }
}
