/*
 * Serializes a handler response as its output JSON buffer followed by an optional trace JSON
 * buffer. read, allocationSize and write all walk the fields in this same order, so changing one
 * requires changing all three.
 */
package io.evtera.zen_engine;

import java.nio.ByteBuffer;

/**
 * @suppress
 */
public enum FfiConverterTypeZenEngineHandlerResponse implements FfiConverterRustBuffer<ZenEngineHandlerResponse> {
  INSTANCE;

  @Override
  public ZenEngineHandlerResponse read(ByteBuffer buf) {
    return new ZenEngineHandlerResponse(
      FfiConverterTypeJsonBuffer.INSTANCE.read(buf),
      FfiConverterOptionalTypeJsonBuffer.INSTANCE.read(buf)
    );
  }

  @Override
  public long allocationSize(ZenEngineHandlerResponse value) {
    // The total size is the sum of the two field sizes, with no extra header.
    return (
      FfiConverterTypeJsonBuffer.INSTANCE.allocationSize(value.output()) +
      FfiConverterOptionalTypeJsonBuffer.INSTANCE.allocationSize(value.traceData())
    );
  }

  @Override
  public void write(ZenEngineHandlerResponse value, ByteBuffer buf) {
    FfiConverterTypeJsonBuffer.INSTANCE.write(value.output(), buf);
    FfiConverterOptionalTypeJsonBuffer.INSTANCE.write(value.traceData(), buf);
  }
}
