package pipeline;

import futures.ChainedFuture;

/** A capture in flight; it completes with whether the camera took the picture. */
public class PendingCapture extends ChainedFuture {}
