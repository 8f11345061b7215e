/*
 * One-method callback invoked with the answer to a single sent message.
 */
package messaging;

import java.nio.ByteBuffer;

/**
 * Receives the answer to a message sent on a channel; null means no answer.
 */
public interface MessageReply {
  void reply(ByteBuffer reply);
}
