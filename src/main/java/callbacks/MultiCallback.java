/*
 * Takes one of two roles, chosen by constructor. The one-argument form passes key events to the
 * key-event channel, and the four-argument form reports an output edge's result to a node's
 * surface processor. Each form leaves the other form's fields null, so only the methods of its own
 * interface work on it.
 */
package callbacks;

import android.util.Log;
import android.view.KeyEvent;
import app.installation.MultiHandler;
import embedding.KeyResponder;
import futures.FutureCallback;
import keychannel.KeyEventChannel;
import processing.SurfaceEdge;
import processing.SurfaceOutput;
import processing.SurfaceProcessor;
import responses.ResponderCallback;

/** A key responder over the key-event channel (kind 1), or the callback of an edge link (kind 14). */
public class MultiCallback implements KeyResponder, FutureCallback {
  private final KeyEventChannel channel;
  private final MultiHandler node;
  private final SurfaceEdge edge;

  public MultiCallback(KeyEventChannel channel) {
    this.channel = channel;
    node = null;
    edge = null;
  }

  public MultiCallback(MultiHandler node, SurfaceEdge edge, int kind, boolean unused) {
    channel = null;
    this.node = node;
    this.edge = edge;
  }

  @Override
  public void handleEvent(KeyEvent event, ResponderCallback callback) {
    channel.sendKeyEvent(event, callback);
  }

  @Override
  public void onSuccess(Object output) {
    // The casts sit inside the try, so a ClassCastException is logged like any other
    // RuntimeException.
    try {
      ((SurfaceProcessor) node.payload).onOutputSurface((SurfaceOutput) output);
    } catch (RuntimeException e) {
      Log.e("SurfaceProcessorNode", "Failed to send the output to the surface processor", e);
    }
  }

  @Override
  public void onFailure(Throwable t) {
    Log.w("SurfaceProcessorNode", "Failed to link output edge " + edge, t);
  }
}
