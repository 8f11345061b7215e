// Stand-in for Flutter's keyboard channel binder: made over the engine's messenger, it holds the
// keyboard handler it reports back to (X); no engine side asks it anything here.
package androidx.lifecycle;

import messaging.MessageSender;

public class g0_2 {
  public Object X;

  public g0_2(MessageSender messenger) {}
}
