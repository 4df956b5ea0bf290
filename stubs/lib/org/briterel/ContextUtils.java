// Stand-in for the RTC engine library's ContextUtils (its WebRTC part): keeps the application
// context that the engine's Java classes read.
package org.briterel;

import android.content.Context;

public class ContextUtils {
  private static Context applicationContext;

  public static void initialize(Context context) {
    applicationContext = context.getApplicationContext();
  }

  public static Context getApplicationContext() {
    return applicationContext;
  }
}
