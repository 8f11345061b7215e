/*
 * Immutable pair returned by NotificationFactory.create: the filled builder and the tag chosen for
 * posting.
 */
package messaging;

import notification.NotificationBuilder;

/** A message's notification builder and the tag it is posted under. */
public class NotificationInfo {
  public final NotificationBuilder builder;
  public final String tag;

  public NotificationInfo(NotificationBuilder builder, String tag) {
    this.builder = builder;
    this.tag = tag;
  }
}
