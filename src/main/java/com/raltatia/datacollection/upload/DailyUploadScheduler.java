package com.raltatia.datacollection.upload;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.fields.Prefs;
import com.raltatia.datacollection.fields.SystemUtils;
import com.raltatia.datacollection.fields.Util;

import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;

/**
 * Decides when the daily upload is due, placing it within the day by a random offset that is kept
 * per install.
 */
public final class DailyUploadScheduler
{
  static long lastAttemptTime;
  /**
   * Loaded on the first check. Nothing here clears it, so the hour wait keeps counting from that
   * loaded time.
   */
  private static long scheduledTime;
  // 46800000 marks an offset that has not been chosen yet
  private static Integer offsetMillis = Integer.valueOf(46800000);
  
  static boolean isUploadDue()
  {
    if (SystemUtils.isDeviceShuttingDown()) {
      return false;
    }
    // The last recorded time is loaded once and then cached for the life of the process.
    if (scheduledTime == 0L)
    {
      SendingDatabase.getInstance();
      scheduledTime = SendingDatabase.getLastTime(DataUploader.Schedule.DAILY);
    }
    // wait at least an hour after the recorded time
    if (System.currentTimeMillis() < scheduledTime + 3600000L) {
      return false;
    }
    if (lastAttemptTime == 0L)
    {
      SendingDatabase.getInstance();
      lastAttemptTime = SendingDatabase.getLastSuccessTime(DataUploader.Schedule.DAILY);
    }
    if (lastAttemptTime == 0L)
    {
      // two days before the install time
      lastAttemptTime = Util.getInstallTime(AppContext.context) - 172800000L;
    }
    else if (lastAttemptTime > System.currentTimeMillis())
    {
      // A success time that lies in the future means the clock moved; the stored time is reset.
      SendingDatabase.getInstance();
      SendingDatabase.updateLastSendTime(DataUploader.Schedule.DAILY);
    }
    int offset = loadOffset();
    // Example: a last attempt at day 10.25 UTC with offset 0 aligns to day 11, so untilSlot is
    // 0.75 day, or 64,800,000 ms.
    long untilSlot = alignToDay(lastAttemptTime, offset) - lastAttemptTime;
    // The window opens at the aligned slot and stays open 16 hours, that is 24h minus 8h past that
    // point.
    boolean due = StandardUploadScheduler.getInstance().conditionsMet(lastAttemptTime, untilSlot, 86400000L + untilSlot - 28800000L);
    if (due)
    {
      lastAttemptTime = System.currentTimeMillis();
      Timer timer = new Timer();
      // After 10 s the cached time is cleared so that the next check reloads it from the database.
      timer.schedule(new UploadResetTask(timer), 10000L);
    }
    return due;
  }
  
  /**
   * Rounds up to the next whole day (UTC ms), subtracts the offset, and adds a day if that lands
   * before the input. Example: input 1.5 days, offset 0, gives 2 days.
   */
  private static long alignToDay(long time, long offset)
  {
    // A time that already sits on a day boundary stays there. The offset may be negative, down to
    // minus twelve hours.
    long aligned = (long)Math.ceil(time / 8.64E07) * 86400000L - offset;
    return aligned < time ? aligned + 86400000L : aligned;
  }
  
  public static long nextUploadDelay(long time)
  {
    // This uses the time zone offset to align, then moves one hour earlier and adds the install
    // offset; the result is kept within 0 to 24h.
    long delay = alignToDay(time, TimeZone.getDefault().getOffset(System.currentTimeMillis())) - time - 3600000L + loadOffset();
    if (delay < 0L) {
      delay += 86400000L;
    }
    // Exactly 86,400,000 ms is kept as it is, so the result lies from 0 to 24h inclusive.
    return delay > 86400000L ? delay - 86400000L : delay;
  }
  
  private static int loadOffset()
  {
    // Either null or the marker value means no offset has been chosen yet, so it is read from
    // Prefs first.
    if ((offsetMillis == null) || (offsetMillis.intValue() == 46800000))
    {
      // A stored value equal to the marker is treated as unset and replaced.
      if ((offsetMillis = Integer.valueOf(Prefs.getRandom12HourOffset())).intValue() == 46800000)
      {
        // random offset within plus or minus twelve hours
        offsetMillis = Integer.valueOf(new Random().nextInt(86400000) - 43200000);
        Prefs.setRandom12HourOffset(offsetMillis.intValue());
      }
    }
    return offsetMillis.intValue();
  }
}
