/*
 * Encodes an optional map of trace entries as one tag byte, followed by the map's own encoding
 * from FfiConverterMapStringTypeZenEngineTrace when the map is present.
 */
package io.evtera.zen_engine;

import java.nio.ByteBuffer;
import java.util.Map;

/**
 * @suppress
 */
public enum FfiConverterOptionalMapStringTypeZenEngineTrace implements FfiConverterRustBuffer<Map<String, ZenEngineTrace>> {
  INSTANCE;

  @Override
  public Map<String, ZenEngineTrace> read(ByteBuffer buf) {
    // Only a zero tag means null; any other byte counts as present, and the map is decoded next.
    if (buf.get() == (byte)0) {
      return null;
    }
    return FfiConverterMapStringTypeZenEngineTrace.INSTANCE.read(buf);
  }

  @Override
  public long allocationSize(Map<String, ZenEngineTrace> value) {
    // A null map needs only the tag byte; a map whose encoding takes 40 bytes needs 41.
    if (value == null) {
      return 1L;
    } else {
      return 1L + FfiConverterMapStringTypeZenEngineTrace.INSTANCE.allocationSize(value);
    }
  }

  @Override
  public void write(Map<String, ZenEngineTrace> value, ByteBuffer buf) {
    if (value == null) {
      buf.put((byte)0);
    } else {
      buf.put((byte)1);
      FfiConverterMapStringTypeZenEngineTrace.INSTANCE.write(value, buf);
    }
  }
}
