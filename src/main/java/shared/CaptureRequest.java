package shared;

/** A request for one still capture. */
public class CaptureRequest {}
