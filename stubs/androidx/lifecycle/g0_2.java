// Stand-in for Flutter's text-editing binder of the keyboard: created over the engine's messenger,
// it holds the keyboard handler it reports back to.
package androidx.lifecycle;

import messaging.MessageSender;

public class g0_2 {
  public Object X;

  public g0_2(MessageSender messenger) {}
}
