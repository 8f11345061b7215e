/*
 * Declares a no-argument FunctionType callback whose get returns an Object.
 */
package functional;

import lambda.FunctionType;

public interface Supplier extends FunctionType {
  Object get();
}
