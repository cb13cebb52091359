/*
 * Converts ZenDecision objects to and from native pointers. lower hands out a cloned pointer, lift
 * wraps a pointer in a new object, and buffer reads and writes store the address as one 8-byte
 * long.
 */
package io.evtera.zen_engine;

import com.sun.jna.Pointer;

import java.nio.ByteBuffer;

/**
 * @suppress
 */
public enum FfiConverterTypeZenDecision implements FfiConverter<ZenDecision, Pointer> {
  INSTANCE;

  @Override
  public Pointer lower(ZenDecision value) {
    return value.uniffiClonePointer();
  }

  @Override
  public ZenDecision lift(Pointer value) {
    return new ZenDecision(value);
  }

  @Override
  public ZenDecision read(ByteBuffer buf) {
    // Pointers are written as 8 bytes.
    return lift(new Pointer(buf.getLong()));
  }

  @Override
  public long allocationSize(ZenDecision value) {
    return 8L;
  }

  /**
   * Each write goes through lower, so it clones the pointer once for every serialized value.
   */
  @Override
  public void write(ZenDecision value, ByteBuffer buf) {
    // Pointers are written as 8 bytes.
    buf.putLong(Pointer.nativeValue(lower(value)));
  }
}
