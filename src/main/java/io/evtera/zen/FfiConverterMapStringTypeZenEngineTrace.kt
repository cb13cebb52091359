/*
 * Serializes a string-keyed map of ZenEngineTrace. write puts the entry count as an i32, then each
 * key followed by its trace, in the map's iteration order. read consumes exactly that many
 * key/trace pairs.
 */
package io.evtera.zen

import java.nio.ByteBuffer

/**
 * A map is an i32 count, then each key and value.
 * @suppress
 */
public object FfiConverterMapStringTypeZenEngineTrace: FfiConverterRustBuffer<Map<kotlin.String, ZenEngineTrace>> {
    override fun read(buf: ByteBuffer): Map<kotlin.String, ZenEngineTrace> {
        val len = buf.getInt()
        return buildMap<kotlin.String, ZenEngineTrace>(len) {
            repeat(len) {
                val k = FfiConverterString.read(buf)
                val v = FfiConverterTypeZenEngineTrace.read(buf)
                // A key repeated in the buffer overwrites its earlier entry, leaving fewer than
                // len entries.
                this[k] = v
            }
        }
    }

    override fun allocationSize(value: Map<kotlin.String, ZenEngineTrace>): ULong {
        val spaceForMapSize = 4UL
        // Key sizes are estimates, so the total can exceed what write uses; a key "ab" is counted
        // as 4 + 6 = 10 bytes, but only 6 are written.
        val spaceForChildren = value.map { (k, v) ->
            FfiConverterString.allocationSize(k) +
            FfiConverterTypeZenEngineTrace.allocationSize(v)
        }.sum()
        return spaceForMapSize + spaceForChildren
    }

    override fun write(value: Map<kotlin.String, ZenEngineTrace>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach { (k, v) ->
            FfiConverterString.write(k, buf)
            FfiConverterTypeZenEngineTrace.write(v, buf)
        }
    }
}
