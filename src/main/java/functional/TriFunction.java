/*
 * Declares a three-argument FunctionType callback, invoked through apply3, returning Object.
 */
package functional;

import lambda.FunctionType;

public interface TriFunction extends FunctionType {
  Object apply3(Object first, Object second, Object third);
}
