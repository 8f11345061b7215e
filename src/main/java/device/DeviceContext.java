package device;

/** The context a camera device runs in. */
public interface DeviceContext {}
