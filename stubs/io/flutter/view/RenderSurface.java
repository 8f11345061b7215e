// Stand-in for Flutter's render surface interface (a view the engine's renderer draws into).
package io.flutter.view;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

public interface RenderSurface {
  void attachToRenderer(FlutterRenderer renderer);

  void detachFromRenderer();
}
