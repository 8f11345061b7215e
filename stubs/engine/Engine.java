// Stand-in for the Flutter engine: it holds the message router that the Dart side and the
// plugins share.
package engine;

public class Engine {
  public final MessageDispatcher executor = new MessageDispatcher();
}
