package io.evtera.zen

import com.sun.jna.Pointer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Evaluates decisions, loading them by key through its loader and handing custom nodes to its
 * custom-node callback. Free it with close() or destroy(); the cleaner frees it otherwise.
 */
open class ZenEngine: Disposable, AutoCloseable {

    constructor(pointer: Pointer) {
        this.pointer = pointer
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(pointer))
    }

    /**
     * This constructor can be used to instantiate a fake object. Only used for tests. Any
     * attempt to actually use an object constructed this way will fail as there is no
     * connected native object.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(noPointer: NoPointer) {
        this.pointer = null
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(pointer))
    }

    constructor(`loader`: ZenDecisionLoaderCallback?, `customNode`: ZenCustomNodeCallback?) :
        this(
        uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_zen_uniffi_fn_constructor_zenengine_new(
        FfiConverterOptionalTypeZenDecisionLoaderCallback.lower(`loader`),FfiConverterOptionalTypeZenCustomNodeCallback.lower(`customNode`),_status)
}
    )

    protected val pointer: Pointer?
    protected val cleanable: UniffiCleaner.Cleanable

    private val wasDestroyed = AtomicBoolean(false)
    private val callCounter = AtomicLong(1)

    override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable.clean()
            }
        }
    }

    @Synchronized
    override fun close() {
        this.destroy()
    }

    internal inline fun <R> callWithPointer(block: (ptr: Pointer) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            if (c == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the pointer being freed concurrently.
        try {
            return block(this.uniffiClonePointer())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable.clean()
            }
        }
    }

    // Use a static inner class instead of a closure so as not to accidentally
    // capture `this` as part of the cleanable's action.
    private class UniffiCleanAction(private val pointer: Pointer?) : Runnable {
        override fun run() {
            pointer?.let { ptr ->
                uniffiRustCall { status ->
                    UniffiLib.INSTANCE.uniffi_zen_uniffi_fn_free_zenengine(ptr, status)
                }
            }
        }
    }

    fun uniffiClonePointer(): Pointer {
        return uniffiRustCall() { status ->
            UniffiLib.INSTANCE.uniffi_zen_uniffi_fn_clone_zenengine(pointer!!, status)
        }
    }

    @Throws(ZenException::class)
    fun `createDecision`(`content`: JsonBuffer): ZenDecision {
        return FfiConverterTypeZenDecision.lift(
    callWithPointer {
    uniffiRustCallWithError(ZenException.ErrorHandler) { _status ->
    UniffiLib.INSTANCE.uniffi_zen_uniffi_fn_method_zenengine_create_decision(
        it, FfiConverterTypeJsonBuffer.lower(`content`),_status)
}
    }
    )
    }

    @Throws(ZenException::class)
    suspend fun `evaluate`(`key`: kotlin.String, `context`: JsonBuffer, `options`: ZenEvaluateOptions) : ZenEngineResponse {
        return uniffiRustCallAsync(
        callWithPointer { thisPtr ->
            UniffiLib.INSTANCE.uniffi_zen_uniffi_fn_method_zenengine_evaluate(
                thisPtr,
                FfiConverterString.lower(`key`),FfiConverterTypeJsonBuffer.lower(`context`),FfiConverterTypeZenEvaluateOptions.lower(`options`),
            )
        },
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_zen_uniffi_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.INSTANCE.ffi_zen_uniffi_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.INSTANCE.ffi_zen_uniffi_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterTypeZenEngineResponse.lift(it) },
        // Error FFI converter
        ZenException.ErrorHandler,
    )
    }

    @Throws(ZenException::class)
    suspend fun `getDecision`(`key`: kotlin.String) : ZenDecision {
        return uniffiRustCallAsync(
        callWithPointer { thisPtr ->
            UniffiLib.INSTANCE.uniffi_zen_uniffi_fn_method_zenengine_get_decision(
                thisPtr,
                FfiConverterString.lower(`key`),
            )
        },
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_zen_uniffi_rust_future_poll_pointer(future, callback, continuation) },
        { future, continuation -> UniffiLib.INSTANCE.ffi_zen_uniffi_rust_future_complete_pointer(future, continuation) },
        { future -> UniffiLib.INSTANCE.ffi_zen_uniffi_rust_future_free_pointer(future) },
        // lift function
        { FfiConverterTypeZenDecision.lift(it) },
        // Error FFI converter
        ZenException.ErrorHandler,
    )
    }

    companion object
}
