/*
 * Plain holder read by NotificationBuilder.setStyle; largeIconSet true with a null largeIcon
 * clears the expanded icon.
 */
package notification;

import androidx.core.graphics.drawable.IconCompat;

/** The expanded picture style: the picture and, when set, the large icon shown expanded. */
public class PictureStyle {
  public IconCompat pictureIcon;
  public IconCompat largeIcon;
  public boolean largeIconSet;
}
