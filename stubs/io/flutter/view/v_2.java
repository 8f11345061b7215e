// Stand-in for Flutter's render surface interface (a view the engine's renderer draws into):
// H attaches a renderer, r detaches it.
package io.flutter.view;

import io.flutter.embedding.engine.renderer.m;

public interface v_2 {
  void H(m renderer);

  void r();
}
