/*
 * register ignores the engine and only sets the shared RegistrationState.done flag to true.
 */
package plugins;

import com.velsalix.caregiver_app_flutter.RegistrationState;
import engine.Engine;

/**
 * Registers the app's plugins with the engine; the app's only channel is the one MainActivity
 * sets up itself, so registering marks it done.
 */
public final class PluginRegistrant {
  private PluginRegistrant() {}

  public static void register(Engine engine) {
    RegistrationState.done = true;
  }
}
