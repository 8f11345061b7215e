/*
 * Single mutable field; readers must handle null when no renderer is attached.
 */
package platform;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

/** Holds the renderer attached now, or null. */
public class RenderBinding {
  public FlutterRenderer renderer;
}
