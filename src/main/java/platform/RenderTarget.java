package platform;

import io.flutter.view.v_2;

/** A view that the engine's renderer is attached to and detached from. */
public interface RenderTarget extends v_2 {}
