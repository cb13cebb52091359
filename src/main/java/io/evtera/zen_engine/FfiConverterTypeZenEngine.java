/*
 * Converts ZenEngine objects to and from native pointers. lower hands out a cloned pointer, lift
 * wraps a pointer in a new object, and buffer reads and writes store the address as one 8-byte
 * long.
 */
package io.evtera.zen_engine;

import com.sun.jna.Pointer;

import java.nio.ByteBuffer;

/**
 * @suppress
 */
public enum FfiConverterTypeZenEngine implements FfiConverter<ZenEngine, Pointer> {
  INSTANCE;

  @Override
  public Pointer lower(ZenEngine value) {
    return value.uniffiClonePointer();
  }

  @Override
  public ZenEngine lift(Pointer value) {
    return new ZenEngine(value);
  }

  @Override
  public ZenEngine read(ByteBuffer buf) {
    // Pointers are written as 8 bytes.
    return lift(new Pointer(buf.getLong()));
  }

  @Override
  public long allocationSize(ZenEngine value) {
    return 8L;
  }

  /**
   * Each write goes through lower, so it clones the pointer once for every serialized value.
   */
  @Override
  public void write(ZenEngine value, ByteBuffer buf) {
    // Pointers are written as 8 bytes.
    buf.putLong(Pointer.nativeValue(lower(value)));
  }
}
