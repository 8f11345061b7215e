// Stand-in for the Flutter engine's platform message router (DartExecutor): it routes each
// message to the handler registered for its channel, in this process.
package engine;

import app.camera.AdapterHolder;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import messaging.MessageHandler;
import messaging.MessageReply;
import messaging.MessageSender;
import messaging.QueueOptions;
import shared.HandlerQueue;

public class MessageDispatcher {
  /** The messenger the plugins talk through: the project's AdapterHolder over this router. */
  public final MessageSender messenger = new AdapterHolder(21, this);

  private final Map<String, MessageHandler> handlers = new ConcurrentHashMap<>();

  public void send(String channel, ByteBuffer message, MessageReply reply) {
    MessageReply answer = reply != null ? reply : r -> {};
    MessageHandler handler = handlers.get(channel);
    if (handler == null) {
      answer.reply(null);
      return;
    }
    handler.onMessage(message, answer);
  }

  /**
   * The queue is ignored, so handlers run on the sender's thread, where Flutter uses the given
   * task queue.
   */
  public void setMessageHandler(String channel, MessageHandler handler, HandlerQueue queue) {
    if (handler == null) {
      handlers.remove(channel);
    } else {
      handlers.put(channel, handler);
    }
  }

  public HandlerQueue makeTaskQueue(QueueOptions options) {
    return new HandlerQueue() {};
  }
}
