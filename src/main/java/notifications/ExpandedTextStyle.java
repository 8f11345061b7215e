/*
 * Holds the big text that NotificationBuilder.build wraps in a BigTextStyle; the constructor
 * stores nothing.
 */
package notifications;

/**
 * The expanded big-text style of a notification.
 */
public class ExpandedTextStyle {
  public CharSequence bigText;

  /** The caller passes 0, the only kind: plain big text. */
  public ExpandedTextStyle(int kind) {}
}
