/*
 * Two-method contract: notifyListener delivers the event, and onNotifyFailed is its failure
 * counterpart.
 */
package remote;

/** Delivers one event to a listener. */
public interface ListenerNotifier {
  void notifyListener(Object listener);

  void onNotifyFailed();
}
