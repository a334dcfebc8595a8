package de.brarifen.android.base.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import de.brarifen.android.base.BaseApp;

import java.util.Calendar;

/**
 * This class provides utility methods to display notifications to the user.
 *
 */
public class NotificationUtil {

    private static final String  NOTIFICATION_CHANNEL_ID  = "de.brarifen.notifications_default"; // used to register notification channel
    private static final int NOTIFICATION_START_HOUR = 8;
    private static final int NOTIFICATION_END_HOUR = 22;

    /**
     * Android reads the first value as a delay, so this waits 500ms and then vibrates for 1000ms.
     */
    private final long[] VIBRATION_PATTERN = new long[]{500, 1000};

    private Context mContext;

    public NotificationUtil(Context context) {
        mContext = context;
    }

    /**
     * This method pops a notification with the provided data. Will handle dependencies like
     * different Android versions, notification channel, settings and so on.
     *
     * @param classActivity Activity class to open, used when no intent is given
     * @param intent        Use this if activity needs special info: pass this one instead of class
     * @param icon          Icon of small notification symbol
     * @param title         Notification title
     * @param text          Notification text
     * @param largeIcon     Bitmap for large icon, ideally scaled to 512 X 512px
     * @param autoCancel    Will dismiss notification after accepting it
     * @param style         Optional style of notification, like big text
     * @param category      Optional category to categorize the notification
     * @param id            ID used to bundle same notifications and replace them in real-time
     */
    public void showNotification(Class classActivity, Intent intent, int icon, String title, String text,
                                 Bitmap largeIcon, boolean autoCancel, NotificationCompat.Style style, String
                                         category, int id) {

        // Simple builder
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(icon)
                    .setContentTitle(title)
                    .setContentText(text);

        // Add large icon
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }

        // Set auto-dismiss
        if (autoCancel) {
            builder.setAutoCancel(true);
        }

        // Set large icon
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }

        // Set style
        if (style != null) {
            builder.setStyle(style);
        }

        // Set category
        if (category != null) {
            builder.setCategory(category);
        }

        // Add default sound & vibration during allowed hours only
        if (shouldAddSoundVibrate()) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            builder.setVibrate(VIBRATION_PATTERN);
        }

        // An explicit intent wins; the class is only used to build one when no intent is given.
        if (intent == null) {
            if (classActivity != null) {
                intent = new Intent(mContext, classActivity);
            } else {
                Log.e("WanderbirdApp", "Class & Intent can't both be null. Need at least one of them!");
            }
        }

        // Create back intent
        TaskStackBuilder backStack = TaskStackBuilder.create(mContext);
        backStack.addNextIntent(intent);

        // Provide PendingIntent
        int flags;
        // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
        // only there.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = PendingIntent.FLAG_CANCEL_CURRENT;
        }
        // Request code 0 is shared by every notification, so FLAG_CANCEL_CURRENT cancels the
        // PendingIntent held by an earlier notification.
        PendingIntent resultPendingIntent = backStack.getPendingIntent(0, flags);
        builder.setContentIntent(resultPendingIntent);

        // Get notification manager & display notification
        NotificationManager mNotificationMgr =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Check if enabled at all
        if (!mNotificationMgr.areNotificationsEnabled()) {
            ((BaseApp) ((Service) mContext).getApplication()).gaTrackEvent("Notifications",
                    "Disallowed", "Notification \"" + title + "\" was not allowed to be shown");
            Log.e("WanderbirdApp", "User disallowed notifications");
            return;
        }

        // Create notification channel
        CharSequence notificationChannelName = "Wanderbird Notifications";
        String notificationChannelDescription = "Wanderbird Notifications - Travel apps about Iceland, Scotland and other destinations";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        // Creating a channel with an existing ID only updates its name and description;
        // importance, lights and vibration keep the values first registered, so changing them
        // needs a new ID.
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, notificationChannelName, importance);
        channel.setDescription(notificationChannelDescription);
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        channel.setVibrationPattern(VIBRATION_PATTERN);
        channel.enableVibration(true);
        mNotificationMgr.createNotificationChannel(channel);

        // A notification with the same id replaces the one already shown instead of adding
        // another.
        mNotificationMgr.notify(id, builder.build());
    }

    /**
     * This method pops a notification with the provided data. Will handle dependencies like
     * different Android versions, notification channel, settings and so on.
     * This is a short-hand calling the full implementation with an ID of 1.
     *
     * @param classActivity Activity class to open, used when no intent is given
     * @param intent        Use this if activity needs special info: pass this one instead of class
     * @param icon          Icon of small notification symbol
     * @param title         Notification title
     * @param text          Notification text
     * @param largeIcon     Bitmap for large icon, ideally scaled to 512 X 512px
     * @param autoCancel    Will dismiss notification after accepting it
     * @param style         Optional style of notification, like big text
     * @param category      Optional category to categorize the notification
     */
    public void showNotification(Class classActivity, Intent intent, int icon, String title, String text,
                                 Bitmap largeIcon, boolean autoCancel, NotificationCompat.Style style, String
                                         category) {
        // Every call through this overload uses id 1, so each one replaces the previous
        // notification.
        showNotification(classActivity, intent, icon, title, text, largeIcon, autoCancel, style,
                category, 1);
    }

    /**
     * Helper: Determines whether sound & vibration are allowed based on time of day
     *
     * @return true if allowed
     */
    private boolean shouldAddSoundVibrate() {
        // Uses the device's default time zone and locale.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Allowed from 08:00 through 21:59; 22:00 and later, and anything before 08:00, stay
        // silent. On Android 8 and above the channel settings govern sound and vibration instead
        // of these builder values.
        return hour >= NOTIFICATION_START_HOUR && hour < NOTIFICATION_END_HOUR;
    }
}
