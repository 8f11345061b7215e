/*
 * Implemented by EngineView, which hands over the engine's messenger.
 */
package embedding;

import messaging.MessageSender;

/** The view side of the keyboard handler: the messenger its key events go through. */
public interface KeyboardViewDelegate {
  MessageSender getBinaryMessenger();
}
