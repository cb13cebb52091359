/*
 * Serializes a ZenEngineResponse as the performance string, then the result JSON bytes, then the
 * optional trace map; read takes them in that same order. The performance string is sized at three
 * bytes per char, so allocationSize can exceed the bytes write actually uses.
 */
package io.evtera.zen

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeZenEngineResponse: FfiConverterRustBuffer<ZenEngineResponse> {
    override fun read(buf: ByteBuffer): ZenEngineResponse {
        return ZenEngineResponse(
            FfiConverterString.read(buf),
            FfiConverterTypeJsonBuffer.read(buf),
            FfiConverterOptionalMapStringTypeZenEngineTrace.read(buf),
        )
    }

    override fun allocationSize(value: ZenEngineResponse) = (
            FfiConverterString.allocationSize(value.`performance`) +
            FfiConverterTypeJsonBuffer.allocationSize(value.`result`) +
            FfiConverterOptionalMapStringTypeZenEngineTrace.allocationSize(value.`trace`)
    )

    override fun write(value: ZenEngineResponse, buf: ByteBuffer) {
        FfiConverterString.write(value.`performance`, buf)
        FfiConverterTypeJsonBuffer.write(value.`result`, buf)
        FfiConverterOptionalMapStringTypeZenEngineTrace.write(value.`trace`, buf)
    }
}
