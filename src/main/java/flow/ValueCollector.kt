/*
 * Implemented by ForwardingCollector and ContextCheckedCollector, each of which wraps a downstream
 * collector.
 */
package flow

/** Receives the values a stream emits. */
interface ValueCollector {
    suspend fun emit(value: Any?)
}
