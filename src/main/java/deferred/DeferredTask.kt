/*
 * Invoking it returns the stored callback itself; kind is not kept.
 */
package deferred

/** Work deferred until first asked for; it yields the callback it was made for. */
class DeferredTask(kind: Int, private val callback: ResultCallback) : () -> Any? {
    override fun invoke(): Any? = callback
}
