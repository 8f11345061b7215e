package platform;

import io.flutter.view.RenderSurface;

/** A view that the engine's renderer is attached to and detached from. */
public interface RenderTarget extends RenderSurface {}
