package com.app.autocallrecorder;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateUtils;

import com.app.autocallrecorder_pro.R;
import com.app.engine.SplashActivity;

import app.utils.CallUtils;

/**
 * The application: makes the notification channel that the recording service posts to, and the
 * foreground notification it starts with.
 */
public class AppApplication extends Application {
    /**
     * The channel of every notification of the app (CallRecordService posts to "default").
     */
    public static final String CHANNEL_ID = "default";
    public static Notification foregroundNotification;
    private static AppApplication instance;

    public static AppApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        createChannel(this);
    }

    public static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * The notification a recording service shows while it runs in the foreground; a tap opens the
     * app at its splash. Kept in foregroundNotification.
     */
    public static Notification buildForegroundNotification(Context context) {
        createChannel(context);
        Intent launch = new Intent(context, SplashActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launch,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        foregroundNotification = builder.setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.recorder_running))
                .setSmallIcon(R.drawable.status_app_icon)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build();
        return foregroundNotification;
    }

    /**
     * A duration in milliseconds as "mm:ss", or "h:mm:ss" from one hour.
     */
    public static String formatDuration(Context context, long durationMs) {
        return DateUtils.formatElapsedTime(durationMs / 1000);
    }

    public static String formatSize(Context context, long bytes) {
        return CallUtils.formatSize(bytes);
    }
}
