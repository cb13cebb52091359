/*
 * Converts an error RustBuffer into the caller-specific exception type E.
 */
package io.evtera.zen

@Suppress("NAME_SHADOWING")
internal interface UniffiRustCallStatusErrorHandler<E> {
    fun lift(error_buf: RustBuffer.ByValue): E;
}
