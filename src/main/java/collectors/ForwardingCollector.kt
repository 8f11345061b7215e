/*
 * Sends every value straight on to downstream, unchanged and in the same coroutine; kind is not
 * kept.
 */
package collectors

import flow.ValueCollector

/** Passes each value on to the downstream collector; the kind names the operator it serves. */
class ForwardingCollector(private val downstream: ValueCollector, kind: Int) : ValueCollector {
    override suspend fun emit(value: Any?) = downstream.emit(value)
}
