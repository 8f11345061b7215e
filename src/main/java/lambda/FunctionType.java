package lambda;

/**
 * Marker supertype of the functional interfaces; it declares nothing.
 */
public interface FunctionType {}
