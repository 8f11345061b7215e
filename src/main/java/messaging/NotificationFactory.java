/*
 * Turns a push message's data keys into a NotificationInfo. It picks the channel, falling back to
 * a shared channel that it creates on API 26 and above. It then fills in the icon, title and body,
 * attaches a one-shot tap intent to the app's launcher activity, and chooses the tag the
 * notification is posted under.
 */
package messaging;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import notification.NotificationBuilder;
import params.NotificationParams;

/** Builds the notification a push message describes: channel, icon, texts, tap to open the app. */
public final class NotificationFactory {
  private static final String FALLBACK_CHANNEL = "fcm_fallback_notification_channel";

  private NotificationFactory() {}

  public static NotificationInfo create(Context context, NotificationParams params) {
    String channel = params.getString("gcm.n.android_channel_id");
    if (channel == null) {
      channel = FALLBACK_CHANNEL;
      // Channels exist only from API 26, and creating an existing channel id again only updates
      // its name.
      if (Build.VERSION.SDK_INT >= 26) {
        NotificationManager nm =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(
            new NotificationChannel(channel, "Misc", NotificationManager.IMPORTANCE_DEFAULT));
      }
    }
    NotificationBuilder builder = new NotificationBuilder(context, channel);
    builder.compat.setSmallIcon(context.getApplicationInfo().icon)
        .setContentTitle(params.getString("gcm.n.title"))
        .setContentText(params.getString("gcm.n.body"))
        .setAutoCancel(true);
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    // getLaunchIntentForPackage returns null when the package has no launcher activity, and then
    // the notification has no tap action.
    if (launch != null) {
      builder.compat.setContentIntent(PendingIntent.getActivity(context, 0, launch,
          PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT));
    }
    String tag = params.getString("gcm.n.tag");
    // Without a tag, the uptime millis make each tag differ, so messages posted at different
    // moments do not replace one another.
    return new NotificationInfo(builder,
        tag != null ? tag : "FCM-Notification:" + SystemClock.uptimeMillis());
  }
}
