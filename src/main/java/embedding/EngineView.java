/*
 * Hosts the engine and routes input into it. Hardware keys pass through the MultiHandler built
 * over this view, which reaches the engine through getBinaryMessenger, while IME text goes through
 * the TextInputPlugin's current input connection.
 */
package embedding;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import app.installation.MultiHandler;
import engine.Engine;
import io.flutter.plugin.editing.InputConnectionAdaptor;
import io.flutter.plugin.editing.TextInputPlugin;
import messaging.MessageSender;

/** The view showing the engine: key events go to its keyboard handler, text to its text input. */
public class EngineView extends FrameLayout implements KeyboardViewDelegate {
  private final Engine engine;
  public final TextInputPlugin textInput;
  private final MultiHandler keyboard;

  public EngineView(Context context, Engine engine) {
    super(context);
    this.engine = engine;
    textInput = new TextInputPlugin(
        (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
    // Both focus flags let the view take focus, including by touch, which it needs in order to
    // receive key events and IME input.
    setFocusable(true);
    setFocusableInTouchMode(true);
    keyboard = new MultiHandler(this);
  }

  @Override
  public MessageSender getBinaryMessenger() {
    return engine.executor.messenger;
  }

  @Override
  public boolean onCheckIsTextEditor() {
    return true;
  }

  @Override
  public InputConnection onCreateInputConnection(EditorInfo info) {
    // A new adaptor is made on each call and stored on the plugin, so the plugin always uses the
    // connection the IME last asked for.
    textInput.inputConnection = new InputConnectionAdaptor(
        this, getBinaryMessenger(), info, new SpannableStringBuilder());
    return textInput.inputConnection;
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Normal view dispatch runs only when the keyboard handler returns false.
    return keyboard.handleKeyEvent(event) || super.dispatchKeyEvent(event);
  }
}
