/*
 * Declares a one-argument FunctionType callback whose apply returns an Object.
 */
package functional;

import lambda.FunctionType;

public interface Function extends FunctionType {
  Object apply(Object value);
}
