package geoerrors;

/** Location errors reported to a session's error callback. */
public enum LocationErrorCode { locationServicesDisabled }
