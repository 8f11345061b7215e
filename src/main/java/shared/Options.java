package shared;

import java.util.HashMap;

/** A session's options by name. */
public class Options extends HashMap<String, Object> {}
