/*
 * Bridges the native library's calls into a caller's ZenDecisionLoaderCallback. After register
 * passes the vtable in, each native load call brings a handle, which is looked up in the
 * converter's handleMap, and a buffer that holds the key. The suspend load call runs, and its
 * nullable result or its failure goes back through the future callback that came with the call.
 * uniffiFree drops the handleMap entry once the native side no longer needs the object; the engine
 * tests see this happen when the last decision holding the loader is closed.
 */
package io.evtera.zen

/**
 * The vtable through which the native library calls a caller's ZenDecisionLoaderCallback.
 */
internal object uniffiCallbackInterfaceZenDecisionLoaderCallback {
    internal object `load`: UniffiCallbackInterfaceZenDecisionLoaderCallbackMethod0 {
        override fun callback(`uniffiHandle`: Long,`uniffiArgsData`: RustBuffer.ByValue,`uniffiFutureCallback`: UniffiForeignFutureCompleteRustBuffer,`uniffiCallbackData`: Long,`uniffiOutReturn`: UniffiForeignFuture,) {
            val uniffiObj = FfiConverterTypeZenDecisionLoaderCallback.handleMap.get(uniffiHandle)
            // The argument buffer holds only the key string.
            val `key` = FfiConverterString.liftFromRustBuffer(`uniffiArgsData`)
            val makeCall = suspend { uniffiObj.`load`(`key`) }
            // Null is a valid result and is lowered in optional form; write() copies the struct's
            // fields into native memory before the callback reads them.
            val uniffiHandleSuccess = { returnValue: JsonBuffer? ->
                val uniffiResult = UniffiForeignFutureStructRustBuffer.UniffiByValue(
                    FfiConverterOptionalTypeJsonBuffer.lower(returnValue),
                    UniffiRustCallStatus.ByValue()
                )
                uniffiResult.write()
                uniffiFutureCallback.callback(uniffiCallbackData, uniffiResult)
            }
            val uniffiHandleError = { callStatus: UniffiRustCallStatus.ByValue ->
                uniffiFutureCallback.callback(
                    uniffiCallbackData,
                    UniffiForeignFutureStructRustBuffer.UniffiByValue(
                        RustBuffer.ByValue(),
                        callStatus,
                    ),
                )
            }

            // Only a ZenException is lowered with its own variant, so the tests see a
            // ValidationException thrown by a loader come back unchanged; this converter is not
            // given other throwables.
            uniffiOutReturn.uniffiSetValue(
                uniffiTraitInterfaceCallAsyncWithError(
                    makeCall,
                    uniffiHandleSuccess,
                    uniffiHandleError,
                    { e: ZenException -> FfiConverterTypeZenError.lower(e) }
                )
            )
        }
    }

    internal object uniffiFree: UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            FfiConverterTypeZenDecisionLoaderCallback.handleMap.remove(handle)
        }
    }

    internal var vtable = UniffiVTableCallbackInterfaceZenDecisionLoaderCallback.UniffiByValue(
        `load`,
        uniffiFree,
    )

    // Registers the vtable with the native library
    internal fun register(lib: UniffiLib) {
        lib.uniffi_zen_uniffi_fn_init_callback_vtable_zendecisionloadercallback(vtable)
    }
}
