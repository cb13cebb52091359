/*
 * Binds the shared callback-interface converter to ZenCustomNodeCallback, and the private
 * constructor leaves INSTANCE as the sole instance.
 */
package io.evtera.zen_engine;

/**
 * @suppress
 */
public final class FfiConverterTypeZenCustomNodeCallback extends FfiConverterCallbackInterface<ZenCustomNodeCallback> {
  static final FfiConverterTypeZenCustomNodeCallback INSTANCE = new FfiConverterTypeZenCustomNodeCallback();

  private FfiConverterTypeZenCustomNodeCallback() {
  }
}
