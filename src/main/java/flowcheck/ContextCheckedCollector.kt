/*
 * Guards a downstream collector; the owner calls release once collection ends, so any later stray
 * emit fails.
 */
package flowcheck

import flow.ValueCollector
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlin.coroutines.CoroutineContext

/**
 * Passes values on only while not released and only from the collecting coroutine's context,
 * its Job aside; anything else is an IllegalStateException.
 */
class ContextCheckedCollector(
    private val downstream: ValueCollector,
    private val context: CoroutineContext,
) : ValueCollector {
    private var released = false

    override suspend fun emit(value: Any?) {
        check(!released) { "Emit after the collection ended" }
        // Leaving out the Job lets a child coroutine pass, while an emit inside
        // withContext(Dispatchers.IO) fails because the dispatcher differs.
        check(currentCoroutineContext().minusKey(Job) == context.minusKey(Job)) {
            "Emit from another context than the collector's"
        }
        downstream.emit(value)
    }

    fun release() {
        released = true
    }
}
