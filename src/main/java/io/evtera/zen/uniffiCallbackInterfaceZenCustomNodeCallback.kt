/*
 * Bridges the native library's calls into a caller's ZenCustomNodeCallback. register passes the
 * vtable to the native library. Each native handle call then brings a handle number, which is
 * looked up in the converter's handleMap, and an argument buffer, which is lifted into a request.
 * The callback runs as a suspend call, and its outcome goes back through the future callback that
 * came with the call. uniffiFree drops the handleMap entry once the native side no longer needs
 * the object.
 */
package io.evtera.zen

/**
 * The vtable through which the native library calls a caller's ZenCustomNodeCallback.
 */
internal object uniffiCallbackInterfaceZenCustomNodeCallback {
    internal object `handle`: UniffiCallbackInterfaceZenCustomNodeCallbackMethod0 {
        override fun callback(`uniffiHandle`: Long,`uniffiArgsData`: RustBuffer.ByValue,`uniffiFutureCallback`: UniffiForeignFutureCompleteRustBuffer,`uniffiCallbackData`: Long,`uniffiOutReturn`: UniffiForeignFuture,) {
            val uniffiObj = FfiConverterTypeZenCustomNodeCallback.handleMap.get(uniffiHandle)
            val `request` = FfiConverterTypeZenEngineHandlerRequest.lift(`uniffiArgsData`)
            val makeCall = suspend { uniffiObj.`handle`(`request`) }
            // The response is lowered into a buffer with a fresh call status, and write() copies
            // the struct's fields into native memory before the callback reads them.
            val uniffiHandleSuccess = { returnValue: ZenEngineHandlerResponse ->
                val uniffiResult = UniffiForeignFutureStructRustBuffer.UniffiByValue(
                    FfiConverterTypeZenEngineHandlerResponse.lower(returnValue),
                    UniffiRustCallStatus.ByValue()
                )
                uniffiResult.write()
                uniffiFutureCallback.callback(uniffiCallbackData, uniffiResult)
            }
            // On failure an empty buffer is sent, and the status carries the error.
            val uniffiHandleError = { callStatus: UniffiRustCallStatus.ByValue ->
                uniffiFutureCallback.callback(
                    uniffiCallbackData,
                    UniffiForeignFutureStructRustBuffer.UniffiByValue(
                        RustBuffer.ByValue(),
                        callStatus,
                    ),
                )
            }

            // No ZenException converter is given here, so a handler's failure is not passed back
            // as its own variant; the tests see any such failure as EvaluationException.
            uniffiOutReturn.uniffiSetValue(
                uniffiTraitInterfaceCallAsync(
                    makeCall,
                    uniffiHandleSuccess,
                    uniffiHandleError
                )
            )
        }
    }

    internal object uniffiFree: UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            FfiConverterTypeZenCustomNodeCallback.handleMap.remove(handle)
        }
    }

    internal var vtable = UniffiVTableCallbackInterfaceZenCustomNodeCallback.UniffiByValue(
        `handle`,
        uniffiFree,
    )

    // Registers the vtable with the native library
    internal fun register(lib: UniffiLib) {
        lib.uniffi_zen_uniffi_fn_init_callback_vtable_zencustomnodecallback(vtable)
    }
}
