/*
 * Supplier-style contract; get returns an untyped Object that callers cast.
 */
package provider;

/** Provides an instance. */
public interface InstanceProvider {
  Object get();
}
