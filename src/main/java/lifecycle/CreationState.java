package lifecycle;

/** Where an object is in its creation. */
public enum CreationState { PENDING, CREATING, CREATED }
