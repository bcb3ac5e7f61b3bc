package com.appxy.tools;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.renreria.fax.R;
import com.renreria.tinyscanfree.Activity_Start;

/**
 * Posts the daily reminder to check in and earn credits. It is started by the daily alarm that
 * Utils.setNitifatime sets at the reminder time, and by the settings screen after a check-in,
 * which stores the next reminder time (tomorrow) in "enrncredits_notification_time". The
 * reminder is posted only when that time has come and "setting_notifications_checkin" is on; a
 * time still ahead gets an alarm of its own. The service then stops itself.
 */
public class PollingService extends Service {

    private static final String CHANNEL_ID = "checkin_reminder";
    private static final int NOTIFICATION_ID = 1001;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences preferences = getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE);
        if (preferences.getBoolean("setting_notifications_checkin", true)) {
            long time = Long.valueOf(preferences.getString("enrncredits_notification_time", "0"));
            if (System.currentTimeMillis() >= time) {
                showNotification();
            } else {
                // request code 1, so the daily alarm of Utils.setNitifatime (code 0) stays
                PendingIntent pendingIntent = PendingIntent.getService(this, 1,
                        new Intent(this, PollingService.class), PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void showNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.checkin_reminder_channel), NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, Activity_Start.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.fax_notifaction_icon)
                .setContentTitle(getString(R.string.checkin_reminder_title))
                .setContentText(getString(R.string.checkin_reminder_text))
                .setTicker(getString(R.string.checkin_reminder_text))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
