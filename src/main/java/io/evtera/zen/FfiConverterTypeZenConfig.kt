/*
 * Serializes a ZenConfig as its single optional nodesInContext flag. That is the byte 0 when the
 * flag is null, or 1 followed by the flag byte, so one or two bytes.
 */
package io.evtera.zen

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeZenConfig: FfiConverterRustBuffer<ZenConfig> {
    override fun read(buf: ByteBuffer): ZenConfig {
        return ZenConfig(
            FfiConverterOptionalBoolean.read(buf),
        )
    }

    override fun allocationSize(value: ZenConfig) = (
            FfiConverterOptionalBoolean.allocationSize(value.`nodesInContext`)
    )

    override fun write(value: ZenConfig, buf: ByteBuffer) {
        FfiConverterOptionalBoolean.write(value.`nodesInContext`, buf)
    }
}
