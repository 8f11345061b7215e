/*
 * Declares a two-argument FunctionType callback, invoked through apply2, returning Object.
 */
package functional;

import lambda.FunctionType;

public interface BiFunction extends FunctionType {
  Object apply2(Object first, Object second);
}
