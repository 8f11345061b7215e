// Stand-in for Flutter's keyboard channel: made over the engine's messenger, it holds the keyboard
// handler it reports back to; no engine side asks it anything here.
package io.flutter.embedding.engine.systemchannels;

import messaging.MessageSender;

public class KeyboardChannel {
  public Object keyboardMethodHandler;

  /**
   * The messenger is ignored; Flutter's KeyboardChannel registers a method handler on
   * flutter/keyboard through it.
   */
  public KeyboardChannel(MessageSender messenger) {}
}
