package com.raltatia.datacollection.configurations;

/**
 * Sending settings handed in by the host app: the window between two standard sendings, the daily
 * sending mode and whether the daily sending time is spread by a random offset.
 */
public class Config {

    private final long minSendDelay;
    private final long maxSendDelay;
    private final int sendMode;
    private final boolean randomOffset;

    /**
     * @param sendMode 2 sends the daily data as soon as its day boundary has passed; any other mode
     *                 waits for the sending events within the 16 hours after it.
     */
    public Config(long minSendDelay, long maxSendDelay, int sendMode, boolean randomOffset) {
        this.minSendDelay = minSendDelay;
        this.maxSendDelay = maxSendDelay;
        this.sendMode = sendMode;
        this.randomOffset = randomOffset;
    }

    public long getMinSendDelay() {
        return minSendDelay;
    }

    public long getMaxSendDelay() {
        return maxSendDelay;
    }

    public int getSendMode() {
        return sendMode;
    }

    public boolean hasRandomOffset() {
        return randomOffset;
    }
}
