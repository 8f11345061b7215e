package service;

/** The camera system service a session is opened through. */
public class CameraService {}
