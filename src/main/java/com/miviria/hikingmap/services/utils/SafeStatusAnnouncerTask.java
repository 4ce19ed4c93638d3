/*
 * Wraps StatusAnnouncerTask as a PeriodicTask. The static block forces that class to load and
 * rethrows any failure as a RuntimeException, so calling checkAvailable first reveals whether it
 * is usable. run and shutdown delegate to the wrapped task, and start does nothing.
 */
package com.miviria.hikingmap.services.utils;

import android.content.Context;

import com.miviria.hikingmap.services.TrackRecordingService;

public class SafeStatusAnnouncerTask implements PeriodicTask{
  static {
    try {
      Class.forName("com.miviria.hikingmap.services.utils.StatusAnnouncerTask");
    } catch (ClassNotFoundException e) {
      throw new RuntimeException(e);
    } catch (LinkageError e) {
      throw new RuntimeException(e);
    }
  }

  private StatusAnnouncerTask announcer;

  public SafeStatusAnnouncerTask(Context context) {
    announcer = new StatusAnnouncerTask(context);
  }

  /**
   * Causes this class to be initialized.
   */
  public static void checkAvailable() {}

  @Override
  public void run(TrackRecordingService recordingService) {
	    announcer.run(recordingService);
  }

  @Override
  public void shutdown() {
    announcer.shutdown();
  }

@Override
public void start() {
}

}
