package io.evtera.zen

import com.sun.jna.Callback

// Callback for the `rust_future_poll_<TYPE>` functions
internal interface UniffiRustFutureContinuationCallback : Callback {

/**
 * Data echoes the callbackData given to poll. pollResult carries the readiness code.
 */
fun callback(`data`: Long,`pollResult`: Byte,
): Unit
}
