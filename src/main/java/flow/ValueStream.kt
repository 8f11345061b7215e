/*
 * Collecting again reruns the stream from the start for the new collector.
 */
package flow

/** A cold stream: each collect runs it and emits its values to the collector. */
interface ValueStream {
    suspend fun collect(collector: ValueCollector)
}
