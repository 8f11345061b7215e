package pipeline;

/** The default options of a capture. */
public class CaptureOptions {}
