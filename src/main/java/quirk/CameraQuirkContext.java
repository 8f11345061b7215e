package quirk;

/** The camera context that device quirks are looked up for. */
public class CameraQuirkContext {}
