/*
 * Converts UByte across the native boundary as one signed byte by reinterpreting the bits rather
 * than clamping them.
 */
package io.evtera.zen

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterUByte: FfiConverter<UByte, Byte> {
    override fun lift(value: Byte): UByte {
        // For example, byte -1 lifts to 255u, and lowering 255u gives back -1.
        return value.toUByte()
    }

    override fun read(buf: ByteBuffer): UByte {
        return lift(buf.get())
    }

    override fun lower(value: UByte): Byte {
        return value.toByte()
    }

    override fun allocationSize(value: UByte) = 1UL

    override fun write(value: UByte, buf: ByteBuffer) {
        buf.put(value.toByte())
    }
}
