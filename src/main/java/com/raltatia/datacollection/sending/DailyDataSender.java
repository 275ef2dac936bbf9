package com.raltatia.datacollection.sending;

import com.raltatia.datacollection.configurations.Config;
import com.raltatia.datacollection.exceptions.ExceptionsInterface;

/**
 * Sends the daily report to the server once a day, when DailySendingConfig says it is due. The
 * sending itself is DailyDataSender$1, run on its own thread.
 */
public class DailyDataSender {

    public final Config config;
    public final ExceptionsInterface exceptions;

    public DailyDataSender(Config config, ExceptionsInterface exceptions) {
        this.config = config;
        this.exceptions = exceptions;
    }

    /**
     * Starts the daily sending when it is due; returns whether it was started.
     */
    public boolean send() {
        if (!DailySendingConfig.shouldSend(config, SendingDatabase.getInstance())) {
            return false;
        }
        SendingDatabase.RowInserter rowInserter = new SendingDatabase.RowInserter();
        rowInserter.sendSchedule = SendSingleDatabase.SendSchedule.DAILY;
        rowInserter.tag = "daily";
        new Thread(new DailyDataSender$1(this, rowInserter)).start();
        return true;
    }
}
