package com.raltatia.datacollection.sending;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Scheduled by DailySendingConfig.shouldSend ten seconds after a send is allowed: it cancels its
 * own timer, so that the timer's thread ends.
 */
public class DailySendingConfig$1 extends TimerTask {

  public final Timer timer;

  public DailySendingConfig$1(Timer timer) {
    this.timer = timer;
  }

  @Override
  public void run() {
    timer.cancel();
  }
}
