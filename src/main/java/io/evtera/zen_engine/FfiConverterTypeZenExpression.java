/*
 * Converts ZenExpression objects to and from native pointers. lower hands out a cloned pointer,
 * lift wraps a pointer in a new object, and buffer reads and writes store the address as one
 * 8-byte long.
 */
package io.evtera.zen_engine;

import com.sun.jna.Pointer;

import java.nio.ByteBuffer;

/**
 * @suppress
 */
public enum FfiConverterTypeZenExpression implements FfiConverter<ZenExpression, Pointer> {
  INSTANCE;

  @Override
  public Pointer lower(ZenExpression value) {
    return value.uniffiClonePointer();
  }

  @Override
  public ZenExpression lift(Pointer value) {
    return new ZenExpression(value);
  }

  @Override
  public ZenExpression read(ByteBuffer buf) {
    // Pointers are written as 8 bytes.
    return lift(new Pointer(buf.getLong()));
  }

  @Override
  public long allocationSize(ZenExpression value) {
    return 8L;
  }

  /**
   * Each write goes through lower, so it clones the pointer once for every serialized value.
   */
  @Override
  public void write(ZenExpression value, ByteBuffer buf) {
    // Pointers are written as 8 bytes.
    buf.putLong(Pointer.nativeValue(lower(value)));
  }
}
