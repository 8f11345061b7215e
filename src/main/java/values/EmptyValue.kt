package values

/** A value that carries nothing. */
object EmptyValue
