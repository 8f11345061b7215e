/*
 * Builds the JSON for a key event by hand, sends it, and always answers the callback exactly once,
 * from the reply.
 */
package keychannel;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.util.Log;
import android.view.KeyEvent;
import messaging.MessageSender;
import org.json.JSONException;
import org.json.JSONObject;
import responses.ResponderCallback;

/** The flutter/keyevent channel: sends a key event as JSON; the reply tells if it was handled. */
public class KeyEventChannel {
  private final MessageSender messenger;

  public KeyEventChannel(MessageSender messenger) {
    this.messenger = messenger;
  }

  public void sendKeyEvent(KeyEvent event, ResponderCallback callback) {
    // Every action other than ACTION_UP, including ACTION_MULTIPLE, is sent as keydown.
    String type = event.getAction() == KeyEvent.ACTION_UP ? "keyup" : "keydown";
    // Plain concatenation is enough here because every field is an int.
    String json = "{\"type\":\"" + type + "\",\"keymap\":\"android\",\"keyCode\":" + event.getKeyCode()
        + ",\"scanCode\":" + event.getScanCode() + ",\"metaState\":" + event.getMetaState()
        + ",\"codePoint\":" + event.getUnicodeChar() + "}";
    messenger.send("flutter/keyevent", UTF_8.encode(json), reply -> {
      boolean handled = false;
      try {
        // A null reply, bad JSON or a missing handled key all count as not handled; the JSON
        // errors are logged.
        handled = reply != null && new JSONObject(UTF_8.decode(reply).toString()).getBoolean("handled");
      } catch (JSONException e) {
        Log.e("KeyEventChannel", "Unable to unpack JSON message", e);
      }
      callback.onKeyEventHandled(handled);
    });
  }
}
