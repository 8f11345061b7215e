package scopes

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** An execution context with no elements: blocking runs stay on the calling thread. */
object EmptyContext : CoroutineContext by EmptyCoroutineContext
