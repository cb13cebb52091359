/*
 * Serializes a ZenEngineHandlerRequest as its input JSON bytes (i32 length, then bytes) followed
 * by the DecisionNode encoding. read rebuilds the fields in that same order, since the buffer
 * carries no field tags.
 */
package io.evtera.zen

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeZenEngineHandlerRequest: FfiConverterRustBuffer<ZenEngineHandlerRequest> {
    override fun read(buf: ByteBuffer): ZenEngineHandlerRequest {
        return ZenEngineHandlerRequest(
            FfiConverterTypeJsonBuffer.read(buf),
            FfiConverterTypeDecisionNode.read(buf),
        )
    }

    override fun allocationSize(value: ZenEngineHandlerRequest) = (
            FfiConverterTypeJsonBuffer.allocationSize(value.`input`) +
            FfiConverterTypeDecisionNode.allocationSize(value.`node`)
    )

    override fun write(value: ZenEngineHandlerRequest, buf: ByteBuffer) {
        FfiConverterTypeJsonBuffer.write(value.`input`, buf)
        FfiConverterTypeDecisionNode.write(value.`node`, buf)
    }
}
