/*
 * Receives broadcasts and compares each intent's action with the notification-click action
 * constant.
 */
package com.cysavan.publiclib.bgstart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class NotificationKeepReceiver extends BroadcastReceiver {

  public static final String ACTION_CLICK_NOTIFICATION =
      "com.cysavan.publiclib.bgstart.service.ACTION_CLICK_NOTIFICATION";

  @Override
  public void onReceive(Context context, Intent intent) {
    // Calling equals on the constant avoids a NullPointerException when the intent carries no
    // action.
    if (ACTION_CLICK_NOTIFICATION.equals(intent.getAction())) {

    }
  }
}
