/*
 * Connects Kotlin callers to a native library through JNA. For a synchronous call, the native side
 * fills in a status struct, which is then checked and turned into a thrown exception. For an async
 * call, a native future handle is polled, with continuations parked in a shared handle map, until
 * it reports ready; it is then completed, lifted and freed. In the other direction, Kotlin code
 * called from native code reports failures by writing codes and string buffers into a status, and
 * async versions run on GlobalScope with their Job kept in a second handle map. The public
 * functions at the end lower their arguments, make one of these calls and lift the returned buffer
 * or byte.
 */
package io.evtera.zen

import com.sun.jna.Library
import com.sun.jna.Native
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

// UniffiRustCallStatus.code = success
const val UNIFFI_CALL_SUCCESS: Byte = 0

// UniffiRustCallStatus.code = error
const val UNIFFI_CALL_ERROR: Byte = 1

// UniffiRustCallStatus.code = panic
const val UNIFFI_CALL_UNEXPECTED_ERROR: Byte = 2

// Poll results reported by a Rust future
const val UNIFFI_RUST_FUTURE_POLL_READY: Byte = 0

/**
 * uniffiRustCallAsync polls again on any value other than UNIFFI_RUST_FUTURE_POLL_READY, so this
 * value and any unexpected one are treated the same way.
 */
const val UNIFFI_RUST_FUTURE_POLL_MAYBE_READY: Byte = 1

// Call a rust function that returns a Result<>.  Pass in the Error class companion that corresponds to the Err
internal inline fun <U, E : Exception> uniffiRustCallWithError(
    errorHandler: UniffiRustCallStatusErrorHandler<E>,
    callback: (UniffiRustCallStatus) -> U,
): U {
    // The native function reached through the callback fills this status. The check runs only
    // after the callback returns, so the value is captured first and handed back only when the
    // status is success.
    var status = UniffiRustCallStatus()
    val return_value = callback(status)
    uniffiCheckCallStatus(errorHandler, status)
    return return_value
}

// Check UniffiRustCallStatus and throw an error if the call wasn't successful
private fun <E : Exception> uniffiCheckCallStatus(
    errorHandler: UniffiRustCallStatusErrorHandler<E>,
    status: UniffiRustCallStatus,
) {
    when {
        status.isSuccess() -> return
        // On code 1 the buffer holds a serialized error, which the handler converts into the
        // exception of type E thrown here.
        status.isError() -> throw errorHandler.lift(status.error_buf)
        status.isPanic() -> {
            // A panic may carry a message string in the buffer; when the length is 0, a fixed
            // message is used instead.
            if (status.error_buf.len > 0) {
                throw InternalException(FfiConverterString.lift(status.error_buf))
            } else {
                throw InternalException("Rust panic")
            }
        }
        else -> throw InternalException("Unknown rust call status: $status.code")
    }
}

// Call a rust function that returns a plain value
internal inline fun <U> uniffiRustCall(callback: (UniffiRustCallStatus) -> U): U {
    // UniffiNullRustCallStatusErrorHandler is passed because plain functions declare no error
    // type; panic and unknown codes still go through uniffiCheckCallStatus and throw
    // InternalException.
    return uniffiRustCallWithError(UniffiNullRustCallStatusErrorHandler, callback)
}

// Run a foreign trait call and report any exception to Rust as an unexpected error
internal inline fun <T> uniffiTraitInterfaceCall(
    callStatus: UniffiRustCallStatus,
    makeCall: () -> T,
    writeReturn: (T) -> Unit,
) {
    // Only Exception is caught, so an Error thrown by the call escapes instead of being written
    // into the status. On success the status is not touched, so whatever code the caller preset
    // remains.
    try {
        writeReturn(makeCall())
    } catch (e: Exception) {
        callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
        callStatus.error_buf = FfiConverterString.lower(e.toString())
    }
}

// Like uniffiTraitInterfaceCall, but exceptions of type E are lowered as expected errors
internal inline fun <T, reified E : Throwable> uniffiTraitInterfaceCallWithError(
    callStatus: UniffiRustCallStatus,
    makeCall: () -> T,
    writeReturn: (T) -> Unit,
    lowerError: (E) -> RustBuffer.ByValue,
) {
    try {
        writeReturn(makeCall())
    } catch (e: Exception) {
        // The reified E lets this inline function test the runtime type. Because the catch clause
        // is Exception, a Throwable of type E that is not an Exception is never caught here.
        if (e is E) {
            callStatus.code = UNIFFI_CALL_ERROR
            callStatus.error_buf = lowerError(e)
        } else {
            callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
            callStatus.error_buf = FfiConverterString.lower(e.toString())
        }
    }
}

@Synchronized
internal fun findLibraryName(componentName: String): String {
    // The key is built from the component name: for componentName "foo" the property read is
    // "uniffi.component.foo.libraryOverride". Without that property, the same fixed name is
    // returned whatever componentName is.
    val libOverride = System.getProperty("uniffi.component.$componentName.libraryOverride")
    if (libOverride != null) {
        return libOverride
    }
    return "zen_uniffi"
}

internal inline fun <reified Lib : Library> loadIndirect(componentName: String): Lib {
    // JNA maps the interface Lib onto the native library named by findLibraryName, so the override
    // property decides which library file is opened.
    return Native.load<Lib>(findLibraryName(componentName), Lib::class.java)
}

internal fun uniffiCheckContractApiVersion(lib: IntegrityCheckingUniffiLib) {
    // Get the bindings contract version from our ComponentInterface
    val bindings_contract_version = 29
    // Get the scaffolding contract version by calling the into the dylib
    val scaffolding_contract_version = lib.ffi_zen_uniffi_uniffi_contract_version()
    // The expected value 29 is fixed in this code; any other value reported by the loaded library
    // throws before any exported function is used.
    if (bindings_contract_version != scaffolding_contract_version) {
        throw RuntimeException("UniFFI contract version mismatch: try cleaning and rebuilding your project")
    }
}

@Suppress("UNUSED_PARAMETER")
internal fun uniffiCheckApiChecksums(lib: IntegrityCheckingUniffiLib) {
    // Each check compares the Short the library returns for one exported function with an expected
    // constant. Constants above 32767 wrap when converted with toShort, for example 35425 becomes
    // -30111, which matches the signed Short that JNA returns.
    if (lib.uniffi_zen_uniffi_checksum_func_evaluate_expression() != 35425.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_zen_uniffi_checksum_func_evaluate_expression_sync() != 1201.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_zen_uniffi_checksum_func_evaluate_unary_expression() != 8033.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_zen_uniffi_checksum_func_evaluate_unary_expression_sync() != 17146.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_zen_uniffi_checksum_func_override_config() != 10824.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_zen_uniffi_checksum_func_render_template() != 10433.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_zen_uniffi_checksum_func_render_template_sync() != 50807.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_zen_uniffi_checksum_method_zendecision_evaluate() != 48259.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_zen_uniffi_checksum_method_zendecision_validate() != 18546.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_zen_uniffi_checksum_method_zenengine_create_decision() != 62504.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_zen_uniffi_checksum_method_zenengine_evaluate() != 59161.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_zen_uniffi_checksum_method_zenengine_get_decision() != 30326.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_zen_uniffi_checksum_constructor_zenengine_new() != 62598.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_zen_uniffi_checksum_method_zencustomnodecallback_handle() != 54882.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_zen_uniffi_checksum_method_zendecisionloadercallback_load() != 41575.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
}

// Ensures the native library is loaded before use
fun uniffiEnsureInitialized() {
    // Reading INSTANCE triggers the object's initialization without calling any exported function.
    UniffiLib.INSTANCE
}

/**
 * Continuations are stored under Long handles, and only the handle is passed to pollFunc. This
 * lets native code name a continuation without holding the Kotlin object.
 */
internal val uniffiContinuationHandleMap = UniffiHandleMap<CancellableContinuation<Byte>>()

// Poll the Rust future until it is ready, then complete it, lift the result and free the future
internal suspend fun <T, F, E : Exception> uniffiRustCallAsync(
    rustFuture: Long,
    pollFunc: (Long, UniffiRustFutureContinuationCallback, Long) -> Unit,
    completeFunc: (Long, UniffiRustCallStatus) -> F,
    freeFunc: (Long) -> Unit,
    liftFunc: (F) -> T,
    errorHandler: UniffiRustCallStatusErrorHandler<E>,
): T {
    try {
        do {
            // Each pass inserts a fresh continuation and suspends until it is resumed with a poll
            // result byte. The do-while condition can read pollResult because Kotlin lets the loop
            // body's variables be seen in it.
            val pollResult = suspendCancellableCoroutine<Byte> { continuation ->
                pollFunc(
                    rustFuture,
                    uniffiRustFutureContinuationCallbackImpl,
                    uniffiContinuationHandleMap.insert(continuation),
                )
            }
        } while (pollResult != UNIFFI_RUST_FUTURE_POLL_READY)

        // completeFunc fills the status after READY. A failed status throws through errorHandler
        // before liftFunc runs, so liftFunc only sees successful values.
        return liftFunc(
            uniffiRustCallWithError(errorHandler) { status -> completeFunc(rustFuture, status) },
        )
    } finally {
        // The finally block frees the future on every exit path, including a thrown error and
        // cancellation while suspended, so this function frees each future exactly once.
        freeFunc(rustFuture)
    }
}

// Run a suspending foreign trait call on GlobalScope and hand the job to Rust as a foreign future
internal inline fun <T> uniffiTraitInterfaceCallAsync(
    crossinline makeCall: suspend () -> T,
    crossinline handleSuccess: (T) -> Unit,
    crossinline handleError: (UniffiRustCallStatus.ByValue) -> Unit,
): UniffiForeignFuture {
    // The job runs on GlobalScope, so it is not cancelled with the caller's scope. Throwable is
    // caught here, unlike in uniffiTraitInterfaceCall, so Errors and cancellation exceptions are
    // also reported as unexpected errors.
    val job = GlobalScope.launch {
        try {
            handleSuccess(makeCall())
        } catch (e: Throwable) {
            handleError(
                UniffiRustCallStatus.create(
                    UNIFFI_CALL_UNEXPECTED_ERROR,
                    FfiConverterString.lower(e.toString()),
                ),
            )
        }
    }
    // The job is registered only after launch, so it may already be running or finished by the
    // time the handle and free function are returned to native code.
    val handle = uniffiForeignFutureHandleMap.insert(job)
    return UniffiForeignFuture(handle, uniffiForeignFutureFreeImpl)
}

// Like uniffiTraitInterfaceCallAsync, but exceptions of type E are lowered as expected errors
internal inline fun <T, reified E : Throwable> uniffiTraitInterfaceCallAsyncWithError(
    crossinline makeCall: suspend () -> T,
    crossinline handleSuccess: (T) -> Unit,
    crossinline handleError: (UniffiRustCallStatus.ByValue) -> Unit,
    crossinline lowerError: (E) -> RustBuffer.ByValue,
): UniffiForeignFuture {
    val job = GlobalScope.launch {
        try {
            handleSuccess(makeCall())
        } catch (e: Throwable) {
            // The type is tested through the reified E. Anything else, including cancellation, is
            // lowered as its toString text with the unexpected-error code.
            if (e is E) {
                handleError(
                    UniffiRustCallStatus.create(
                        UNIFFI_CALL_ERROR,
                        lowerError(e),
                    ),
                )
            } else {
                handleError(
                    UniffiRustCallStatus.create(
                        UNIFFI_CALL_UNEXPECTED_ERROR,
                        FfiConverterString.lower(e.toString()),
                    ),
                )
            }
        }
    }
    val handle = uniffiForeignFutureHandleMap.insert(job)
    return UniffiForeignFuture(handle, uniffiForeignFutureFreeImpl)
}

/**
 * Maps Long handles to the Jobs launched by the async trait calls; its size is what
 * uniffiForeignFutureHandleCount reports.
 */
internal val uniffiForeignFutureHandleMap = UniffiHandleMap<Job>()

// Number of foreign futures that are still registered
fun uniffiForeignFutureHandleCount(): Int = uniffiForeignFutureHandleMap.size

const val IDX_CALLBACK_FREE = 0

// Callback return codes
const val UNIFFI_CALLBACK_SUCCESS = 0

const val UNIFFI_CALLBACK_ERROR = 1

const val UNIFFI_CALLBACK_UNEXPECTED_ERROR = 2

// Run the block and destroy the receiver afterwards, ignoring errors from destroy
inline fun <T : Disposable?, R> T.use(block: (T) -> R) =
    try {
        block(this)
    } finally {
        try {
            // The safe call allows a null receiver, since T may be nullable. An exception from
            // block still propagates after destroy runs, and the value of block is the result.
            this?.destroy()
        } catch (e: Throwable) {
        }
    }

// Prefer java.lang.ref.Cleaner when it is available, otherwise fall back to JNA's cleaner
internal fun UniffiCleaner.Companion.create(): UniffiCleaner =
    try {
        // Only the presence of the class is checked. On runtimes without java.lang.ref.Cleaner,
        // which was added in Java 9, Class.forName throws ClassNotFoundException and the JNA
        // cleaner is used.
        Class.forName("java.lang.ref.Cleaner")
        JavaLangRefCleaner()
    } catch (e: ClassNotFoundException) {
        UniffiJnaCleaner()
    }

/**
 * The native function starts a future and returns its Long handle; the rust_buffer poll, complete
 * and free functions drive it through uniffiRustCallAsync. A null context is accepted and lowered
 * by the optional converter, and a failed status is thrown as ZenException.
 */
@Throws(ZenException::class)
suspend fun  `evaluateExpression`(`expression`: kotlin.String, `context`: kotlin.ByteArray?) : kotlin.ByteArray
    {
    return uniffiRustCallAsync(
        UniffiLib.INSTANCE.uniffi_zen_uniffi_fn_func_evaluate_expression(
        FfiConverterString.lower(`expression`),FfiConverterOptionalTypeJsonBuffer.lower(`context`),),
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_zen_uniffi_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.INSTANCE.ffi_zen_uniffi_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.INSTANCE.ffi_zen_uniffi_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterByteArray.lift(it) },
        // Error FFI converter
        ZenException.ErrorHandler,
    )
}



    
/**
 * Evaluates an expression using current thread
 */
@Throws(ZenException::class)
fun  `evaluateExpressionSync`(`expression`: kotlin.String, `context`: kotlin.ByteArray?) : kotlin.ByteArray {
    // Runs entirely on the calling thread: arguments are lowered, the status is checked, and only
    // then is the buffer lifted to a ByteArray.
    return FfiConverterByteArray.lift(
    uniffiRustCallWithError(ZenException.ErrorHandler) { _status ->
    UniffiLib.INSTANCE.uniffi_zen_uniffi_fn_func_evaluate_expression_sync(
        FfiConverterString.lower(`expression`),FfiConverterOptionalTypeJsonBuffer.lower(`context`),_status)
}
    )
}



    
/**
 * Evaluates unary expression asynchronously
 */
@Throws(ZenException::class)
suspend fun  `evaluateUnaryExpression`(`expression`: kotlin.String, `context`: kotlin.ByteArray) : kotlin.Boolean
    {
    // Uses the i8 poll, complete and free functions because the result arrives as a byte, which
    // FfiConverterBoolean turns into a Boolean; unlike evaluateExpression, the context is
    // required.
    return uniffiRustCallAsync(
        UniffiLib.INSTANCE.uniffi_zen_uniffi_fn_func_evaluate_unary_expression(
        FfiConverterString.lower(`expression`),FfiConverterByteArray.lower(`context`),),
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_zen_uniffi_rust_future_poll_i8(future, callback, continuation) },
        { future, continuation -> UniffiLib.INSTANCE.ffi_zen_uniffi_rust_future_complete_i8(future, continuation) },
        { future -> UniffiLib.INSTANCE.ffi_zen_uniffi_rust_future_free_i8(future) },
        // lift function
        { FfiConverterBoolean.lift(it) },
        // Error FFI converter
        ZenException.ErrorHandler,
    )
}



    
/**
 * Evaluates unary expression using current thread
 */
@Throws(ZenException::class)
fun  `evaluateUnaryExpressionSync`(`expression`: kotlin.String, `context`: kotlin.ByteArray) : kotlin.Boolean {
    // A blocking counterpart of evaluateUnaryExpression: the same lowering and lifting, with the
    // status checked on the current thread.
    return FfiConverterBoolean.lift(
    uniffiRustCallWithError(ZenException.ErrorHandler) { _status ->
    UniffiLib.INSTANCE.uniffi_zen_uniffi_fn_func_evaluate_unary_expression_sync(
        FfiConverterString.lower(`expression`),FfiConverterByteArray.lower(`context`),_status)
}
    )
}



    
/**
 * Override ZEN config
 */
fun  `overrideConfig`(`config`: ZenConfig) : Unit {
    // No error handler is given, so only panics and unknown status codes throw, as
    // InternalException; a successful call returns nothing.
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_zen_uniffi_fn_func_override_config(
        FfiConverterTypeZenConfig.lower(`config`),_status)
}
    
}



    
/**
 * Uses the same rust_buffer future functions as evaluateExpression, but the context is non-null
 * and lowered by FfiConverterByteArray.
 */
@Throws(ZenException::class)
suspend fun  `renderTemplate`(`template`: kotlin.String, `context`: kotlin.ByteArray) : kotlin.ByteArray
    {
    return uniffiRustCallAsync(
        UniffiLib.INSTANCE.uniffi_zen_uniffi_fn_func_render_template(
        FfiConverterString.lower(`template`),FfiConverterByteArray.lower(`context`),),
        { future, callback, continuation -> UniffiLib.INSTANCE.ffi_zen_uniffi_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.INSTANCE.ffi_zen_uniffi_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.INSTANCE.ffi_zen_uniffi_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterByteArray.lift(it) },
        // Error FFI converter
        ZenException.ErrorHandler,
    )
}



    
@Throws(ZenException::class)
fun  `renderTemplateSync`(`template`: kotlin.String, `context`: kotlin.ByteArray) : kotlin.ByteArray {
    // The rendered bytes are lifted only after the status check passes; a failed status throws
    // ZenException through the error handler.
    return FfiConverterByteArray.lift(
    uniffiRustCallWithError(ZenException.ErrorHandler) { _status ->
    UniffiLib.INSTANCE.uniffi_zen_uniffi_fn_func_render_template_sync(
        FfiConverterString.lower(`template`),FfiConverterByteArray.lower(`context`),_status)
}
    )
}
