package shared;

/** A camera whose transform applies to what it feeds. */
public interface CameraHandle {}
