/*
 * Submits a capture request to the session's camera device and retries it on failure. Retries
 * continue until the shared attempt count reaches the workaround's limit. The outcome is exposed
 * as a PendingCapture, which the tracker holds while it is in flight.
 */
package pipeline;

import app.installation.Workaround;
import device.DeviceInfo;
import helpers.CaptureTracker;
import ids.TaggedId;
import session.SessionConfig;
import shared.CaptureRequest;

/** Submits still captures to the session's camera, trying again as the workarounds allow. */
public class CapturePipeline {
  private final CaptureState state;
  private final SessionConfig session;
  private final CaptureTracker tracker;
  private final Workaround workaround;

  public CapturePipeline(CaptureOptions options, CaptureState state, TaggedId cameraId,
      SessionConfig session, CaptureTracker tracker, Workaround workaround, DeviceInfo device,
      Object a, Object b) {
    this.state = state;
    this.session = session;
    this.tracker = tracker;
    this.workaround = workaround;
  }

  public PendingCapture submit(int template, CaptureRequest request, boolean waitForResult,
      Object a, Object b, Object c, Object d) {
    PendingCapture pending = new PendingCapture();
    tracker.inFlight.add(pending);
    // Runs directly on the completing thread and removes the capture from the tracker however it
    // ends.
    pending.addListener(Runnable::run, () -> tracker.inFlight.remove(pending));
    attempt(request, pending);
    return pending;
  }

  private void attempt(CaptureRequest request, PendingCapture pending) {
    // attempts lives in the shared CaptureState, so it counts every try of the pipeline. With a
    // limit of 3, if one request uses all three tries, a later request gets one try and no retry.
    state.attempts++;
    // The first callback completes with true; the second retries, or completes with false once the
    // limit is reached.
    session.device.capture(request, () -> pending.set(true), () -> {
      if (state.attempts < workaround.attempts) {
        attempt(request, pending);
      } else {
        pending.set(false);
      }
    });
  }
}
