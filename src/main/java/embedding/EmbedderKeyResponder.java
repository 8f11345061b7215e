/*
 * Packs each KeyEvent into fixed-width little-endian fields, sends them on the key data channel,
 * and turns the reply's first byte into the handled answer.
 */
package embedding;

import android.view.KeyEvent;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import messaging.MessageSender;
import responses.ResponderCallback;

/** Sends each key event to the engine as key data; a non-zero reply byte means handled. */
public class EmbedderKeyResponder implements KeyResponder {
  private final MessageSender messenger;

  public EmbedderKeyResponder(MessageSender messenger) {
    this.messenger = messenger;
  }

  @Override
  public void handleEvent(KeyEvent event, ResponderCallback callback) {
    // 40 bytes is five fields of 8 bytes each; rewind moves the position back to 0 so the whole
    // buffer is sent.
    ByteBuffer data = ByteBuffer.allocateDirect(40).order(ByteOrder.LITTLE_ENDIAN);
    data.putLong(event.getEventTime()).putLong(event.getAction()).putLong(event.getScanCode())
        .putLong(event.getKeyCode()).putLong(event.getUnicodeChar()).rewind();
    // A null or empty reply counts as not handled.
    messenger.send("flutter/keydata", data,
        reply -> callback.onKeyEventHandled(reply != null && reply.hasRemaining() && reply.get() != 0));
  }
}
