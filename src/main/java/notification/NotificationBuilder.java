/*
 * Wraps a NotificationCompat.Builder that callers also fill directly through compat. It adds
 * helpers for the large icon and for the big-picture style, which are applied before build.
 */
package notification;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import androidx.core.app.NotificationCompat;

/** A push message's notification, built by androidx.core. */
public class NotificationBuilder {
  public final NotificationCompat.Builder compat;

  public NotificationBuilder(Context context, String channelId) {
    compat = new NotificationCompat.Builder(context, channelId);
  }

  public NotificationBuilder setLargeIcon(Bitmap icon) {
    compat.setLargeIcon(icon);
    return this;
  }

  public NotificationBuilder setStyle(PictureStyle style) {
    NotificationCompat.BigPictureStyle big = new NotificationCompat.BigPictureStyle();
    // Without a picture icon, the style carries no picture; the bitmaps are taken from the icons
    // at this point.
    if (style.pictureIcon != null) {
      big.bigPicture(style.pictureIcon.getBitmap());
    }
    // largeIconSet separates leaving the expanded large icon alone from clearing it: when it is
    // set and largeIcon is null, null is passed, which hides the icon while the notification is
    // expanded.
    if (style.largeIconSet) {
      big.bigLargeIcon(style.largeIcon == null ? null : style.largeIcon.getBitmap());
    }
    compat.setStyle(big);
    return this;
  }

  public Notification build() {
    return compat.build();
  }
}
