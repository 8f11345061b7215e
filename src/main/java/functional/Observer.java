/*
 * Marker subtype of FunctionType; only its type tells it apart.
 */
package functional;

import lambda.FunctionType;

public interface Observer extends FunctionType {}
