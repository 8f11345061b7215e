// Stand-in for Flutter's text-input plugin: the input method manager and the text field's current
// input connection.
package io.flutter.plugin.editing;

import android.view.inputmethod.InputMethodManager;

public class TextInputPlugin {
  public final InputMethodManager inputMethodManager;
  public InputConnectionAdaptor inputConnection;

  public TextInputPlugin(InputMethodManager inputMethodManager) {
    this.inputMethodManager = inputMethodManager;
  }
}
