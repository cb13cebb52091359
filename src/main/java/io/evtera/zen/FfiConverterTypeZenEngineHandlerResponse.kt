/*
 * Serializes a ZenEngineHandlerResponse as the output JSON bytes followed by the optional
 * traceData: a 0 byte when absent, or 1 and then the length-prefixed bytes. A 20-byte output
 * without traceData takes 24 + 1 = 25 bytes.
 */
package io.evtera.zen

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeZenEngineHandlerResponse: FfiConverterRustBuffer<ZenEngineHandlerResponse> {
    override fun read(buf: ByteBuffer): ZenEngineHandlerResponse {
        return ZenEngineHandlerResponse(
            FfiConverterTypeJsonBuffer.read(buf),
            FfiConverterOptionalTypeJsonBuffer.read(buf),
        )
    }

    override fun allocationSize(value: ZenEngineHandlerResponse) = (
            FfiConverterTypeJsonBuffer.allocationSize(value.`output`) +
            FfiConverterOptionalTypeJsonBuffer.allocationSize(value.`traceData`)
    )

    override fun write(value: ZenEngineHandlerResponse, buf: ByteBuffer) {
        FfiConverterTypeJsonBuffer.write(value.`output`, buf)
        FfiConverterOptionalTypeJsonBuffer.write(value.`traceData`, buf)
    }
}
