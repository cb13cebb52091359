/*
 * Serializes an engine response as three consecutive fields: the performance string, the result
 * JSON buffer and the optional trace map. Because the buffer carries no field tags, read must
 * follow the write order exactly, and allocationSize sums the same three sizes.
 */
package io.evtera.zen_engine;

import java.nio.ByteBuffer;

/**
 * @suppress
 */
public enum FfiConverterTypeZenEngineResponse implements FfiConverterRustBuffer<ZenEngineResponse> {
  INSTANCE;

  @Override
  public ZenEngineResponse read(ByteBuffer buf) {
    return new ZenEngineResponse(
      FfiConverterString.INSTANCE.read(buf),
      FfiConverterTypeJsonBuffer.INSTANCE.read(buf),
      FfiConverterOptionalMapStringTypeZenEngineTrace.INSTANCE.read(buf)
    );
  }

  @Override
  public long allocationSize(ZenEngineResponse value) {
    return (
      FfiConverterString.INSTANCE.allocationSize(value.performance()) +
      FfiConverterTypeJsonBuffer.INSTANCE.allocationSize(value.result()) +
      FfiConverterOptionalMapStringTypeZenEngineTrace.INSTANCE.allocationSize(value.trace())
    );
  }

  @Override
  public void write(ZenEngineResponse value, ByteBuffer buf) {
    FfiConverterString.INSTANCE.write(value.performance(), buf);
    FfiConverterTypeJsonBuffer.INSTANCE.write(value.result(), buf);
    FfiConverterOptionalMapStringTypeZenEngineTrace.INSTANCE.write(value.trace(), buf);
  }
}
