// Stand-in for Flutter's input connection to a text field: its text and editor info, caret moves
// by character and by line, and editor actions sent to the framework on flutter/textinput.
package io.flutter.plugin.editing;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import messaging.MessageSender;

public class InputConnectionAdaptor extends BaseInputConnection {
  public final SpannableStringBuilder editable;
  public final EditorInfo editorInfo;
  private final MessageSender messenger;

  public InputConnectionAdaptor(
      View view, MessageSender messenger, EditorInfo editorInfo, SpannableStringBuilder editable) {
    super(view, true);
    this.messenger = messenger;
    this.editorInfo = editorInfo;
    this.editable = editable;
  }

  @Override
  public Editable getEditable() {
    return editable;
  }

  @Override
  public boolean performEditorAction(int action) {
    // Sends the bare action number with no client id, where Flutter sends the client id and the
    // action's TextInputAction name.
    messenger.send("flutter/textinput", UTF_8.encode(
        "{\"method\":\"TextInputClient.performAction\",\"args\":{\"action\":" + action + "}}"));
    return true;
  }

  /** Moves the caret one character left or right; shift moves only the selection's end. */
  public boolean handleHorizontalMovement(boolean isLeft, boolean shift) {
    int end = Selection.getSelectionEnd(editable);
    // Steps one UTF-16 unit, unlike Flutter, which steps whole graphemes.
    return move(Math.max(0, Math.min(editable.length(), end + (isLeft ? -1 : 1))), shift);
  }

  /** Moves the caret to the same column of the line above or below. */
  public boolean handleVerticalMovement(boolean isUp, boolean shift) {
    String text = editable.toString();
    int end = Selection.getSelectionEnd(editable);
    // Lines break only at '\n' here, unlike Flutter, which moves between the laid-out lines of the
    // text.
    int lineStart = text.lastIndexOf('\n', end - 1) + 1;
    int column = end - lineStart;
    int to;
    if (isUp) {
      to = lineStart == 0 ? 0
          : Math.min(text.lastIndexOf('\n', lineStart - 2) + 1 + column, lineStart - 1);
    } else {
      int next = text.indexOf('\n', end);
      int nextEnd = next < 0 ? -1 : text.indexOf('\n', next + 1);
      to = next < 0 ? text.length()
          : Math.min(next + 1 + column, nextEnd < 0 ? text.length() : nextEnd);
    }
    return move(to, shift);
  }

  private boolean move(int to, boolean shift) {
    int start = Selection.getSelectionStart(editable);
    if (start < 0 || Selection.getSelectionEnd(editable) < 0) {
      return false;
    }
    setSelection(shift ? start : to, to);
    return true;
  }
}
