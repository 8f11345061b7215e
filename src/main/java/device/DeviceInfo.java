package device;

/** What is known of a camera device. */
public interface DeviceInfo {}
