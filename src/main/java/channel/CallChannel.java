/*
 * setHandler registers one decoder under the channel name. It parses each message into a Call,
 * gives the handler a Result bound to that message's reply, and encodes whichever Result method is
 * called as the reply bytes.
 */
package channel;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import messaging.MessageSender;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A method channel over a binary messenger. A call is the UTF-8 JSON {"method": m, "args": {...}};
 * a reply is [value], [code, message, details], or no bytes when the method is not implemented.
 */
public class CallChannel {
  /** Answers one method call through its result. */
  public interface Handler {
    void onCall(Call call, Result result);
  }

  /** The answer to one call. */
  public interface Result {
    void success(Object value);

    void error(String code, String message, Object details);

    void notImplemented();
  }

  /** One method call: its name and its arguments. */
  public static final class Call {
    public final String method;
    private final JSONObject args;

    Call(JSONObject json) {
      method = json.optString("method");
      args = json.optJSONObject("args");
    }

    /** The argument, or null when missing; JSON numbers that fit an int come as Integer. */
    public Object argument(String key) {
      Object value = args == null ? null : args.opt(key);
      // A JSON null counts as missing, so callers cannot tell {"k": null} from an absent k.
      return value == JSONObject.NULL ? null : value;
    }
  }

  private final MessageSender messenger;
  private final String name;

  public CallChannel(MessageSender messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void setHandler(Handler handler) {
    messenger.setMessageHandler(name, (message, reply) -> {
      Call call;
      try {
        // Bad JSON is rethrown unchecked, so the failure escapes to the messenger, and no Call or
        // Result is made for that message.
        call = new Call(new JSONObject(StandardCharsets.UTF_8.decode(message).toString()));
      } catch (JSONException e) {
        throw new IllegalArgumentException(e);
      }
      handler.onCall(call, new Result() {
        @Override
        public void success(Object value) {
          // Example: success(5) replies with the UTF-8 bytes of [5].
          reply.reply(encode(new JSONArray().put(value)));
        }

        @Override
        public void error(String code, String message, Object details) {
          // Example: error("bad", "no input", 7) replies ["bad","no input",7]; a reader tells this
          // from a success reply by its three elements.
          reply.reply(encode(new JSONArray().put(code).put(message).put(details)));
        }

        @Override
        public void notImplemented() {
          // A null reply is the not-implemented signal, which differs from success(null): that
          // still sends a one-element array.
          reply.reply(null);
        }
      });
    });
  }

  private static ByteBuffer encode(JSONArray reply) {
    return ByteBuffer.wrap(reply.toString().getBytes(StandardCharsets.UTF_8));
  }
}
