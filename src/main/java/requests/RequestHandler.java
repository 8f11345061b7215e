/*
 * Synchronous contract: handleRequest returns true when the request was taken.
 */
package requests;

import shared.CaptureRequest;

/** Answers each capture request with whether it was taken. */
public interface RequestHandler {
  boolean handleRequest(CaptureRequest request);
}
