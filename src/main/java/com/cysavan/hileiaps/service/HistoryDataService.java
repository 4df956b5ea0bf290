/*
 * A started service that keeps an alarm chain running while it lives. onCreate registers a
 * receiver for ALARM_ACTION, builds one broadcast PendingIntent for that action and sets the first
 * alarm at the current elapsed time, so it fires at once. Each time the receiver runs it logs and
 * sets the next one-shot alarm TIME_INTERVAL ahead, so on API 19 and up the chain continues only
 * while the receiver stays registered. onDestroy unregisters the receiver and cancels the pending
 * alarm, and binding throws.
 */
package com.cysavan.hileiaps.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

/***
 * 保存历史数据服务
 */
public class HistoryDataService extends Service {
    private static final String ALARM_ACTION = "SAVE_HISTORY_DATA_ACTION";
    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private static final int TIME_INTERVAL = 5 * 60 * 1000;
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;

    private BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("HistoryDataService", "onReceive: 执行保存历史数据");

            // Below API 19 neither branch runs, because onCreate used setRepeating there and the
            // system repeats that alarm itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //API 23以上
                //消除电量优化对定时器的影响
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + TIME_INTERVAL,
                        pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //API 19以上
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + TIME_INTERVAL, pendingIntent);
            }
        }

    };

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter intentFilter = new IntentFilter(ALARM_ACTION);
        registerReceiver(alarmReceiver, intentFilter);
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The receiver reschedules with this same PendingIntent, so setting a new alarm replaces
        // the old one, one alarm is pending at a time, and cancel in onDestroy removes it.
        pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(ALARM_ACTION), PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //API 23以上
            //消除电量优化对定时器的影响
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime(),
                    pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //API 19以上
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime(),
                    pendingIntent);
        } else {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime(),
                    TIME_INTERVAL,
                    pendingIntent);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(alarmReceiver);
        // Without this cancel the last alarm set would still fire after the service is destroyed.
        alarmManager.cancel(pendingIntent);

    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

}
