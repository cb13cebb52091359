package io.evtera.zen_engine;

/**
 * Placeholder for a direct `Pointer` from JNA.
 *
 * @suppress
 */
public class NoPointer {
  private NoPointer() {}
  public final static NoPointer INSTANCE = new NoPointer();
}
