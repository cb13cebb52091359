/*
 * Declares, as a JNA mapping, each native function of the zen_uniffi library that the Kotlin
 * bindings call, and loads that library once on first use. Loading first binds the library through
 * an integrity-checking interface to verify its contract version and API checksums, and only then
 * binds it again as UniffiLib and registers the custom-node and decision-loader callback vtables.
 * Calls that take a UniffiRustCallStatus report failure through that out-parameter rather than
 * through their return value. Declarations that return a Long and take no status parameter start
 * asynchronous work and return a future handle, which is then driven through the
 * ffi_zen_uniffi_rust_future_* poll, complete and free functions for its result type.
 */
package io.evtera.zen

import com.sun.jna.Library
import com.sun.jna.Pointer

internal interface UniffiLib : Library {
    companion object {
        /**
         * Kotlin's default synchronized lazy initializes once, so concurrent first accesses share
         * one load; if the block throws, the next access runs it again. The instance loaded as
         * IntegrityCheckingUniffiLib serves only the checks and is then dropped, and the value
         * kept is the second load, which the last also block returns.
         */
        internal val INSTANCE: UniffiLib by lazy {
            val componentName = "zen_uniffi"
            // Verify the native library's contract version and API checksums
            loadIndirect<IntegrityCheckingUniffiLib>(componentName).also {
                uniffiCheckContractApiVersion(it)
                uniffiCheckApiChecksums(it)
            }
            // Register FFI callbacks
            loadIndirect<UniffiLib>(componentName).also {
                // Runs only after both check calls above have returned, because the two loads run
                // in sequence inside the lazy block; both callback interfaces are registered on
                // the same instance that INSTANCE then holds.
                uniffiCallbackInterfaceZenCustomNodeCallback.register(it)
                uniffiCallbackInterfaceZenDecisionLoaderCallback.register(it)
            }
        }

        /**
         * Created by its own lazy block on first access, not as part of loading the library above.
         */
        internal val CLEANER: UniffiCleaner by lazy {
            UniffiCleaner.create()
        }
    }

    /**
     * Returns a second pointer to the same native decision; each pointer obtained from a clone,
     * constructor or create call is released through the matching free function.
     */
    fun uniffi_zen_uniffi_fn_clone_zendecision(`ptr`: Pointer,
    uniffi_out_err: UniffiRustCallStatus, 
    ): Pointer
    fun uniffi_zen_uniffi_fn_free_zendecision(`ptr`: Pointer,
    uniffi_out_err: UniffiRustCallStatus, 
    ): Unit
    /**
     * Returns a future handle instead of taking a status out-parameter; any error surfaces only
     * when the handle is completed through the rust_future_complete function for its result type.
     */
    fun uniffi_zen_uniffi_fn_method_zendecision_evaluate(`ptr`: Pointer,`context`: RustBuffer.ByValue,`options`: RustBuffer.ByValue,
    ): Long
    /**
     * Returns nothing, so success or failure is visible only through uniffi_out_err.
     */
    fun uniffi_zen_uniffi_fn_method_zendecision_validate(`ptr`: Pointer,
    uniffi_out_err: UniffiRustCallStatus, 
    ): Unit
    fun uniffi_zen_uniffi_fn_clone_zenengine(`ptr`: Pointer,
    uniffi_out_err: UniffiRustCallStatus, 
    ): Pointer
    fun uniffi_zen_uniffi_fn_free_zenengine(`ptr`: Pointer,
    uniffi_out_err: UniffiRustCallStatus, 
    ): Unit
    /**
     * The loader and custom node are passed as serialized RustBuffers, not as JNA callback
     * objects.
     */
    fun uniffi_zen_uniffi_fn_constructor_zenengine_new(`loader`: RustBuffer.ByValue,`customNode`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus, 
    ): Pointer
    /**
     * Returns a pointer to a new native decision, which is released through
     * uniffi_zen_uniffi_fn_free_zendecision.
     */
    fun uniffi_zen_uniffi_fn_method_zenengine_create_decision(`ptr`: Pointer,`content`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus, 
    ): Pointer
    fun uniffi_zen_uniffi_fn_method_zenengine_evaluate(`ptr`: Pointer,`key`: RustBuffer.ByValue,`context`: RustBuffer.ByValue,`options`: RustBuffer.ByValue,
    ): Long
    fun uniffi_zen_uniffi_fn_method_zenengine_get_decision(`ptr`: Pointer,`key`: RustBuffer.ByValue,
    ): Long
    /**
     * The structure passed holds the function pointers that the native side invokes for this
     * callback interface.
     */
    fun uniffi_zen_uniffi_fn_init_callback_vtable_zencustomnodecallback(`vtable`: UniffiVTableCallbackInterfaceZenCustomNodeCallback
    ): Unit
    fun uniffi_zen_uniffi_fn_init_callback_vtable_zendecisionloadercallback(`vtable`: UniffiVTableCallbackInterfaceZenDecisionLoaderCallback
    ): Unit
    /**
     * Takes the same arguments as the _sync variant below, but returns a future handle instead of
     * the result and reports errors only when that handle is completed.
     */
    fun uniffi_zen_uniffi_fn_func_evaluate_expression(`expression`: RustBuffer.ByValue,`context`: RustBuffer.ByValue,
    ): Long
    fun uniffi_zen_uniffi_fn_func_evaluate_expression_sync(`expression`: RustBuffer.ByValue,`context`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue
    fun uniffi_zen_uniffi_fn_func_evaluate_unary_expression(`expression`: RustBuffer.ByValue,`context`: RustBuffer.ByValue,
    ): Long
    /**
     * Unlike the other _sync functions, this one returns its result as a single Byte rather than
     * as a RustBuffer.
     */
    fun uniffi_zen_uniffi_fn_func_evaluate_unary_expression_sync(`expression`: RustBuffer.ByValue,`context`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus, 
    ): Byte
    fun uniffi_zen_uniffi_fn_func_override_config(`config`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus, 
    ): Unit
    fun uniffi_zen_uniffi_fn_func_render_template(`template`: RustBuffer.ByValue,`context`: RustBuffer.ByValue,
    ): Long
    fun uniffi_zen_uniffi_fn_func_render_template_sync(`template`: RustBuffer.ByValue,`context`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue
    /**
     * Buffers obtained here are owned by the native side and released through
     * ffi_zen_uniffi_rustbuffer_free, not by the JVM.
     */
    fun ffi_zen_uniffi_rustbuffer_alloc(`size`: Long,
    uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue
    /**
     * Builds a RustBuffer from bytes held on the Kotlin side.
     */
    fun ffi_zen_uniffi_rustbuffer_from_bytes(`bytes`: ForeignBytes.ByValue,
    uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue
    fun ffi_zen_uniffi_rustbuffer_free(`buf`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus, 
    ): Unit
    /**
     * The returned buffer replaces the one passed in, and callers must continue with the returned
     * value, because reserving more capacity may move the data.
     */
    fun ffi_zen_uniffi_rustbuffer_reserve(`buf`: RustBuffer.ByValue,`additional`: Long,
    uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue
    /**
     * Each result type has its own group of four functions. Poll registers a callback, invoked
     * with callbackData and a poll result once the future can make progress. Complete reads the
     * value, with any error going to uniffi_out_err, free releases the handle, and cancel requests
     * cancellation. JNA binds these by name, so the parameter and return types must match the
     * native signature exactly.
     */
    fun ffi_zen_uniffi_rust_future_poll_u8(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    fun ffi_zen_uniffi_rust_future_cancel_u8(`handle`: Long,
    ): Unit
    fun ffi_zen_uniffi_rust_future_free_u8(`handle`: Long,
    ): Unit
    /**
     * Unsigned 8-bit results come back as Kotlin's signed Byte; the u8 and i8 groups share a JVM
     * type and differ only in native symbol.
     */
    fun ffi_zen_uniffi_rust_future_complete_u8(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus, 
    ): Byte
    fun ffi_zen_uniffi_rust_future_poll_i8(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    fun ffi_zen_uniffi_rust_future_cancel_i8(`handle`: Long,
    ): Unit
    fun ffi_zen_uniffi_rust_future_free_i8(`handle`: Long,
    ): Unit
    fun ffi_zen_uniffi_rust_future_complete_i8(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus, 
    ): Byte
    fun ffi_zen_uniffi_rust_future_poll_u16(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    fun ffi_zen_uniffi_rust_future_cancel_u16(`handle`: Long,
    ): Unit
    fun ffi_zen_uniffi_rust_future_free_u16(`handle`: Long,
    ): Unit
    /**
     * Unsigned 16-bit results are carried in a signed Short, the same JVM type the i16 group uses.
     */
    fun ffi_zen_uniffi_rust_future_complete_u16(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus, 
    ): Short
    fun ffi_zen_uniffi_rust_future_poll_i16(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    fun ffi_zen_uniffi_rust_future_cancel_i16(`handle`: Long,
    ): Unit
    fun ffi_zen_uniffi_rust_future_free_i16(`handle`: Long,
    ): Unit
    fun ffi_zen_uniffi_rust_future_complete_i16(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus, 
    ): Short
    fun ffi_zen_uniffi_rust_future_poll_u32(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    fun ffi_zen_uniffi_rust_future_cancel_u32(`handle`: Long,
    ): Unit
    fun ffi_zen_uniffi_rust_future_free_u32(`handle`: Long,
    ): Unit
    fun ffi_zen_uniffi_rust_future_complete_u32(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus, 
    ): Int
    fun ffi_zen_uniffi_rust_future_poll_i32(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    fun ffi_zen_uniffi_rust_future_cancel_i32(`handle`: Long,
    ): Unit
    fun ffi_zen_uniffi_rust_future_free_i32(`handle`: Long,
    ): Unit
    fun ffi_zen_uniffi_rust_future_complete_i32(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus, 
    ): Int
    fun ffi_zen_uniffi_rust_future_poll_u64(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    fun ffi_zen_uniffi_rust_future_cancel_u64(`handle`: Long,
    ): Unit
    fun ffi_zen_uniffi_rust_future_free_u64(`handle`: Long,
    ): Unit
    fun ffi_zen_uniffi_rust_future_complete_u64(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus, 
    ): Long
    fun ffi_zen_uniffi_rust_future_poll_i64(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    fun ffi_zen_uniffi_rust_future_cancel_i64(`handle`: Long,
    ): Unit
    fun ffi_zen_uniffi_rust_future_free_i64(`handle`: Long,
    ): Unit
    fun ffi_zen_uniffi_rust_future_complete_i64(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus, 
    ): Long
    fun ffi_zen_uniffi_rust_future_poll_f32(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    fun ffi_zen_uniffi_rust_future_cancel_f32(`handle`: Long,
    ): Unit
    fun ffi_zen_uniffi_rust_future_free_f32(`handle`: Long,
    ): Unit
    fun ffi_zen_uniffi_rust_future_complete_f32(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus, 
    ): Float
    fun ffi_zen_uniffi_rust_future_poll_f64(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    fun ffi_zen_uniffi_rust_future_cancel_f64(`handle`: Long,
    ): Unit
    fun ffi_zen_uniffi_rust_future_free_f64(`handle`: Long,
    ): Unit
    fun ffi_zen_uniffi_rust_future_complete_f64(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus, 
    ): Double
    fun ffi_zen_uniffi_rust_future_poll_pointer(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    fun ffi_zen_uniffi_rust_future_cancel_pointer(`handle`: Long,
    ): Unit
    fun ffi_zen_uniffi_rust_future_free_pointer(`handle`: Long,
    ): Unit
    fun ffi_zen_uniffi_rust_future_complete_pointer(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus, 
    ): Pointer
    /**
     * The RustBuffer returned on completion is owned by the caller, who must free it.
     */
    fun ffi_zen_uniffi_rust_future_poll_rust_buffer(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    fun ffi_zen_uniffi_rust_future_cancel_rust_buffer(`handle`: Long,
    ): Unit
    fun ffi_zen_uniffi_rust_future_free_rust_buffer(`handle`: Long,
    ): Unit
    fun ffi_zen_uniffi_rust_future_complete_rust_buffer(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue
    fun ffi_zen_uniffi_rust_future_poll_void(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit
    fun ffi_zen_uniffi_rust_future_cancel_void(`handle`: Long,
    ): Unit
    fun ffi_zen_uniffi_rust_future_free_void(`handle`: Long,
    ): Unit
    /**
     * A void future delivers only a status, so there is no value to read after completion.
     */
    fun ffi_zen_uniffi_rust_future_complete_void(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus, 
    ): Unit
    
}
