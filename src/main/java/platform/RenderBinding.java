package platform;

import io.flutter.embedding.engine.renderer.m;

/** Holds the renderer attached now, or null. */
public class RenderBinding {
  public m renderer;
}
