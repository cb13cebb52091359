/*
 * Serializes a DecisionNode as three length-prefixed strings (id, name, kind) followed by the
 * config as i32-prefixed bytes. read must consume fields in the order that write produces them,
 * because nothing in the buffer marks where one field ends.
 */
package io.evtera.zen

import java.nio.ByteBuffer

/**
 * Fields in order: id, name, kind, config.
 * @suppress
 */
public object FfiConverterTypeDecisionNode: FfiConverterRustBuffer<DecisionNode> {
    override fun read(buf: ByteBuffer): DecisionNode {
        return DecisionNode(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterTypeJsonBuffer.read(buf),
        )
    }

    /**
     * Take id "n1", name "Tax", kind "tax" and a 10-byte config. This estimate is 10 + 13 + 13 +
     * 14 = 50 bytes, while write uses 6 + 7 + 7 + 14 = 34.
     */
    override fun allocationSize(value: DecisionNode) = (
            FfiConverterString.allocationSize(value.id()) +
            FfiConverterString.allocationSize(value.name()) +
            FfiConverterString.allocationSize(value.kind()) +
            FfiConverterTypeJsonBuffer.allocationSize(value.config())
    )

    override fun write(value: DecisionNode, buf: ByteBuffer) {
        FfiConverterString.write(value.id(), buf)
        FfiConverterString.write(value.name(), buf)
        FfiConverterString.write(value.kind(), buf)
        FfiConverterTypeJsonBuffer.write(value.config(), buf)
    }
}
