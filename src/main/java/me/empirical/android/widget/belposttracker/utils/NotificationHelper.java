/*
 * Shows, cancels and vibrates for parcel status notifications. showNotification reads the
 * notification settings, returns early when they are disabled, builds a notification whose tap
 * opens the main activity for one tracking code, and adds sound and vibration unless quiet hours
 * are on and the local time falls inside them. The tag is the tracking code and the id comes from
 * its hash, computed the same way in cancelNotification, so each code has one notification that
 * later calls replace or remove.
 */
package me.empirical.android.widget.belposttracker.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import java.util.Calendar;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;

import unnamed.DimenResources;
import unnamed.DrawableResources;
import unnamed.StringResources;

public class NotificationHelper {
    public static void cancelNotification(String trackingCode, Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Must stay in step with the id in showNotification, because a notification is matched by
        // tag and id together.
        int noty_id = trackingCode.hashCode()+178;
        if (notificationManager != null) {
            notificationManager.cancel(trackingCode, noty_id);
        }
    }

    /**
     * Both edges count as outside the range, and equal start and end values make the range empty,
     * so this then always returns false.
     */
    private static boolean isInQuietHours(NotificationSettings settings) {
        Calendar now = Calendar.getInstance();
        long timeZoneOffset = (now.get(Calendar.ZONE_OFFSET) + now.get(Calendar.DST_OFFSET));
        // Adding the zone and daylight offsets to UTC epoch milliseconds before the modulo gives
        // local time, for example 82,800,000 at 23:00.
        long timeNow = (now.getTimeInMillis() + timeZoneOffset) % (24 * 60 * 60 * 1000); // ms since beginning of day

        int startTime = settings.getStartSeconds() * 1000; // from seconds to ms
        int endTime = settings.getEndSeconds() * 1000;

        // With start 79200 s (22:00) and end 25200 s (07:00) the range crosses midnight: 23:00 is
        // quiet because it is after the start, 06:00 because it is before the end, and 12:00 is
        // neither.
        boolean invertTimeRange = startTime > endTime; // if start after end, we need to invert if clause

        // Normal time range condition
        if (! invertTimeRange && (timeNow > startTime && timeNow < endTime)) {
            return true;
        }

        // Inverted time range condition
        if (invertTimeRange && (timeNow > startTime || timeNow < endTime)) {
            return true;
        }

        return false;
    }

    public static void showNotification(Context context,
                                        String mainText,
                                        String expandText,
                                        String trackingCode) {
        NotificationSettings settings = NotificationSettingsLoader.loadNotificationSettings(context);
        if (!settings.isEnabled()) {
            return;
        }
        Resources resources = context.getResources();

        String title = resources.getString(StringResources.changeParcelStatus);

        App.getDatabase();

        Intent intent = new Intent(context, BelpostTrackerMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("LAUNCH_ACTIVITY");
        intent.putExtra("me.empirical.android.widget.belposttracker.TRACKING_CODE", trackingCode);
        intent.putExtra("me.empirical.android.widget.belposttracker.CLICKED_NOTIFICATION", true);
        int noty_id = trackingCode.hashCode()+178;
        // Using the notification id as the request code gives each tracking code its own pending
        // intent, and FLAG_CANCEL_CURRENT replaces an older one so a tap carries this call's
        // extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, noty_id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Bitmap bitmapLittle = BitmapFactory.decodeResource(resources, DrawableResources.icon);
        Bitmap bitmap = Bitmap.createScaledBitmap(bitmapLittle, (int)resources.getDimension(DimenResources.notification_large_icon_width),
                (int)resources.getDimension(DimenResources.notification_large_icon_height), false);
        NotificationCompat.BigPictureStyle pictBigStyle = new NotificationCompat.BigPictureStyle();
        pictBigStyle.bigPicture(BitmapFactory.decodeResource(resources, DrawableResources.icon));
        NotificationCompat.BigTextStyle textBigStyle = new NotificationCompat.BigTextStyle();
        textBigStyle.bigText(expandText);

        final String CHANNEL_ID = context.getPackageName() + "_PACKAGE_CHANNEL";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);

        builder.setSmallIcon(DrawableResources.icon_status_small)
                .setLargeIcon(bitmap)
                .setAutoCancel(true)
                .setStyle(pictBigStyle)
                .setTicker(title)
                .setContentText(mainText)
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setStyle(textBigStyle)
                .setWhen(System.currentTimeMillis());

        Notification notification = builder.build();

        // With quiet hours on, sound and vibration are added only outside the range; the lights
        // below ignore quiet hours.
        if (settings.isQuietHours()) {
            if (!isInQuietHours(settings)) {
                if (settings.isSound()) {
                    notification.defaults |= Notification.DEFAULT_SOUND;
                }
                if (settings.isVibrate()) {
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                }
            }
        } else {
            if (settings.isSound()) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            if (settings.isVibrate()) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
        }

        if (settings.isLights()) {
            notification.defaults |= Notification.DEFAULT_LIGHTS;
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(trackingCode, noty_id, notification);
    }

    /**
     * Pattern: wait 0 ms, vibrate 200 ms, pause 200 ms, vibrate 200 ms; repeat index -1 plays it
     * once. Without a vibrator service nothing happens.
     */
    public static void vibrate(Context context, String trackingCode) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = {0, 200, 200, 200};
        if(vibrator != null)
            vibrator.vibrate(pattern,-1);

    }
}
