/*
 * Wraps a Service as a Context and, on Android O and later, posts a low-priority ongoing
 * notification and promotes that service to the foreground, unless the app is already exempt from
 * battery optimizations. start() builds the notification from a NotificationConfig (icon, title
 * and text resource ids plus a notification id). If the service is still reachable through its
 * weak reference, it then calls startForeground and records that it did.
 * stopForegroundNotification removes the foreground state only when that flag was set, so calling
 * it without a successful start does nothing. Tapping the notification opens MainActivity on top
 * of its parent stack.
 */
package com.zenrotro.taskernow.services;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import app.util.NotificationChannels;

import com.zenrotro.taskernow.R;
import com.zenrotro.taskernow.ui.MainActivity;

import java.lang.ref.WeakReference;

/**
 * Extends ContextWrapper around the service so the service's resources, package name and system
 * services can be used directly on this object.
 */
public class ForegroundNotifier extends ContextWrapper {
    private NotificationConfig config;
    /**
     * Held weakly so this helper does not keep the service alive; each use checks for null first.
     */
    private WeakReference<Service> serviceRef;
    /**
     * Set only after startForeground has been called; stopForegroundNotification checks it before
     * stopping.
     */
    private boolean foregroundStarted;

    public ForegroundNotifier(Service service, @NonNull NotificationConfig config) {
        super(service);
        this.config = config;
        this.serviceRef = new WeakReference<>(service);
    }

    @SuppressLint("BatteryLife")
    private void startForegroundNotification() {
        // Below O nothing is posted and the flag stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // An app already exempt from battery optimizations gets no foreground notification,
            // and foregroundStarted stays false.
            if (manager.isIgnoringBatteryOptimizations(getPackageName()))
                return;

            // The channel must exist before a notification is posted to it on O and later, so
            // createChannel runs on every start.
            NotificationChannels.ChannelSpec channel = NotificationChannels.ChannelSpec.ONGOING;
            NotificationChannels.createChannel(this, channel);
            // The content text is used both as the collapsed line and as the expanded BigTextStyle
            // body.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channel.getId())
                    .setSmallIcon(config.getSmallIcon())
                    .setContentTitle(config.getTitle(this))
                    .setContentText(config.getContentText(this))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(config.getContentText(this)))
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                builder.setColor(getResources().getColor(R.color.colorAccent, null));
            else
                builder.setColor(getResources().getColor(R.color.colorAccent));

            try {
                // TaskStackBuilder adds MainActivity's declared parent stack, so Back after the
                // tap navigates within the app.
                Intent notificationIntent = new Intent(this, MainActivity.class);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                stackBuilder.addParentStack(MainActivity.class);
                stackBuilder.addNextIntent(notificationIntent);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses and refreshes the same
                // PendingIntent on every start.
                PendingIntent intent = stackBuilder.getPendingIntent(0,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(intent);
            } catch (Exception ex) {
                // the notification is then shown without a content intent
            }

            // If the service has already been collected, nothing is started and the flag is not
            // set.
            Service service = this.serviceRef.get();
            if (service != null) {
                service.startForeground(config.getNotificationId(), builder.build());
                foregroundStarted = true;
            }
        }
    }

    public void stopForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Service service = this.serviceRef.get();
            if (service != null && foregroundStarted)
                service.stopForeground(true);
        }

    }

    public void start() {
        this.startForegroundNotification();
    }

    /**
     * Fields are set only in the constructor; the strings are resolved on each call against the
     * Context passed in, so they follow that context's resources.
     */
    protected static class NotificationConfig {
        private int titleRes;
        private int textRes;
        private int iconRes;
        private int notificationId;

        /**
         * Argument order is icon, content text, title, then notification id.
         */
        public NotificationConfig(@DrawableRes int iconRes, @StringRes int contentTextRes, @StringRes int titleRes, int notificationId) {
            this.iconRes = iconRes;
            this.textRes = contentTextRes;
            this.titleRes = titleRes;
            this.notificationId = notificationId;
        }

        public int getSmallIcon() {
            return iconRes;
        }

        /**
         * Passed to startForeground, which rejects an id of 0.
         */
        public int getNotificationId() {
            return this.notificationId;
        }

        public String getTitle(Context context) {
            return context.getString(titleRes);
        }

        public String getContentText(Context context) {
            return context.getString(textRes);
        }
    }
}
