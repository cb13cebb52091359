/*
 * Converts UInt across the native boundary as a four-byte Int, keeping the bits unchanged and
 * using the buffer's byte order.
 */
package io.evtera.zen

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterUInt: FfiConverter<UInt, Int> {
    override fun lift(value: Int): UInt {
        // For example, Int -1 lifts to 4294967295u, and values above Int.MAX_VALUE lower to
        // negative Ints.
        return value.toUInt()
    }

    override fun read(buf: ByteBuffer): UInt {
        return lift(buf.getInt())
    }

    override fun lower(value: UInt): Int {
        return value.toInt()
    }

    override fun allocationSize(value: UInt) = 4UL

    override fun write(value: UInt, buf: ByteBuffer) {
        buf.putInt(value.toInt())
    }
}
