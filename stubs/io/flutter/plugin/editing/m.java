// Stand-in for Flutter's text-input plugin: the input method manager and the text field's current
// input connection.
package io.flutter.plugin.editing;

import android.view.inputmethod.InputMethodManager;

public class m {
  public final InputMethodManager b;
  public c_2 j;

  public m(InputMethodManager b) {
    this.b = b;
  }
}
