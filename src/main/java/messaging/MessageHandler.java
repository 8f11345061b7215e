/*
 * Per-channel callback: each incoming message comes with the reply object it is answered through.
 */
package messaging;

import java.nio.ByteBuffer;

/**
 * Handles the messages that arrive on one channel and answers each through its reply.
 */
public interface MessageHandler {
  void onMessage(ByteBuffer message, MessageReply reply);
}
