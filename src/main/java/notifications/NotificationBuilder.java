/*
 * Collects a notification's fields and keeps the icon, vibration, flags, sound and lights on a
 * scratch Notification. build copies them all into a fresh NotificationCompat.Builder for the
 * channel. The flags are merged with OR, so clearing a bit through setFlag does not remove it if
 * the compat builder set that bit itself.
 */
package notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import androidx.core.app.NotificationCompat;

/**
 * Builds a notification from the fields its caller sets, through androidx.core's
 * NotificationCompat.Builder.
 */
public class NotificationBuilder {
  /** Holds the icon, vibration, flags, sound and lights until build. */
  public final Notification notification = new Notification();
  public CharSequence title;
  public CharSequence text;
  public int priority;
  public String category;
  public int visibility;
  public PendingIntent contentIntent;
  private final Context context;
  private final String channelId;
  private ExpandedTextStyle style;

  public NotificationBuilder(Context context, String channelId) {
    this.context = context;
    this.channelId = channelId;
  }

  /** Trims text to 5120 characters, as the platform does. */
  public static CharSequence limitText(CharSequence text) {
    // For example, a 6000-character text keeps only its first 5120 characters, and shorter text is
    // returned unchanged.
    return text.length() > 5120 ? text.subSequence(0, 5120) : text;
  }

  public void setStyle(ExpandedTextStyle style) {
    this.style = style;
  }

  public void setFlag(int mask, boolean value) {
    // For example, flags 0b101 with mask 0b100 and value false give 0b001, while value true ORs
    // the mask in.
    notification.flags = value ? notification.flags | mask : notification.flags & ~mask;
  }

  public void setSound(Uri sound) {
    notification.sound = sound;
  }

  public void setLights(int argb, int onMs, int offMs) {
    notification.ledARGB = argb;
    notification.ledOnMS = onMs;
    notification.ledOffMS = offMs;
  }

  public Notification build() {
    Notification built = new NotificationCompat.Builder(context, channelId)
        .setSmallIcon(notification.icon)
        .setContentTitle(title)
        .setContentText(text)
        .setStyle(style == null ? null : new NotificationCompat.BigTextStyle().bigText(style.bigText))
        .setPriority(priority)
        .setCategory(category)
        .setVisibility(visibility)
        .setContentIntent(contentIntent)
        .setVibrate(notification.vibrate)
        .setSound(notification.sound)
        .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
        .build();
    built.flags |= notification.flags;
    return built;
  }
}
