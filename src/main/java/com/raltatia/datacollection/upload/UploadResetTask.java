package com.raltatia.datacollection.upload;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Clears the cached attempt time, then cancels its own timer so that the timer thread ends.
 */
final class UploadResetTask
  extends TimerTask
{
  final Timer timer;
  
  UploadResetTask(Timer timerToCancel)
  {
    timer = timerToCancel;
  }
  
  @Override
  public final void run()
  {
    DailyUploadScheduler.lastAttemptTime = 0L;
    timer.cancel();
  }
}
