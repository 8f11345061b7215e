package streams

import flow.ValueStream

/** The upstream stream an operator collects from. */
interface SourceStream : ValueStream
