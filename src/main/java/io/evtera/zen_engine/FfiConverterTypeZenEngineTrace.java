/*
 * Serializes one trace entry as seven consecutive fields: id and name strings, input and output
 * JSON buffers, an optional performance string, optional trace data, and an integer order. Nothing
 * in the buffer marks where one field ends, so read, allocationSize and write must list the fields
 * in identical order; a mismatch would shift every later field.
 */
package io.evtera.zen_engine;

import java.nio.ByteBuffer;

/**
 * @suppress
 */
public enum FfiConverterTypeZenEngineTrace implements FfiConverterRustBuffer<ZenEngineTrace> {
  INSTANCE;

  @Override
  public ZenEngineTrace read(ByteBuffer buf) {
    return new ZenEngineTrace(
      FfiConverterString.INSTANCE.read(buf),
      FfiConverterString.INSTANCE.read(buf),
      FfiConverterTypeJsonBuffer.INSTANCE.read(buf),
      FfiConverterTypeJsonBuffer.INSTANCE.read(buf),
      FfiConverterOptionalString.INSTANCE.read(buf),
      FfiConverterOptionalTypeJsonBuffer.INSTANCE.read(buf),
      FfiConverterInteger.INSTANCE.read(buf)
    );
  }

  @Override
  public long allocationSize(ZenEngineTrace value) {
    // This is the plain sum of the seven field sizes, with no header of its own.
    return (
      FfiConverterString.INSTANCE.allocationSize(value.id()) +
      FfiConverterString.INSTANCE.allocationSize(value.name()) +
      FfiConverterTypeJsonBuffer.INSTANCE.allocationSize(value.input()) +
      FfiConverterTypeJsonBuffer.INSTANCE.allocationSize(value.output()) +
      FfiConverterOptionalString.INSTANCE.allocationSize(value.performance()) +
      FfiConverterOptionalTypeJsonBuffer.INSTANCE.allocationSize(value.traceData()) +
      FfiConverterInteger.INSTANCE.allocationSize(value.order())
    );
  }

  @Override
  public void write(ZenEngineTrace value, ByteBuffer buf) {
    FfiConverterString.INSTANCE.write(value.id(), buf);
    FfiConverterString.INSTANCE.write(value.name(), buf);
    FfiConverterTypeJsonBuffer.INSTANCE.write(value.input(), buf);
    FfiConverterTypeJsonBuffer.INSTANCE.write(value.output(), buf);
    FfiConverterOptionalString.INSTANCE.write(value.performance(), buf);
    FfiConverterOptionalTypeJsonBuffer.INSTANCE.write(value.traceData(), buf);
    FfiConverterInteger.INSTANCE.write(value.order(), buf);
  }
}
