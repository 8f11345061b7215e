/*
 * Messenger contract: send with or without a reply callback, and register per-channel handlers,
 * optionally on a HandlerQueue that makeTaskQueue builds from QueueOptions.
 */
package messaging;

import java.nio.ByteBuffer;
import shared.HandlerQueue;

/**
 * A binary messenger: sends messages on named channels and registers their handlers.
 */
public interface MessageSender {
  void send(String channel, ByteBuffer message);

  void send(String channel, ByteBuffer message, MessageReply reply);

  void setMessageHandler(String channel, MessageHandler handler);

  void setMessageHandler(String channel, MessageHandler handler, HandlerQueue queue);

  HandlerQueue makeTaskQueue(QueueOptions options);
}
