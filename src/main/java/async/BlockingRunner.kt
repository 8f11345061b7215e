/*
 * Lets Java code wait on a SuspendBlock: the calling thread blocks until the block returns, and
 * its result is handed back.
 */
package async

import callbacks.SuspendBlock
import scopes.EmptyContext

/** Runs a suspending block to its end on the calling thread. */
object BlockingRunner {
    @JvmStatic
    fun runBlocking(context: EmptyContext, block: SuspendBlock): Any =
        kotlinx.coroutines.runBlocking(context) { block.invoke() }
}
