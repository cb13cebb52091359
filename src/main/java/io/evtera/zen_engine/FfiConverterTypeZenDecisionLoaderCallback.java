/*
 * Binds the shared callback-interface converter to ZenDecisionLoaderCallback, and the private
 * constructor leaves INSTANCE as the sole instance.
 */
package io.evtera.zen_engine;

/**
 * @suppress
 */
public final class FfiConverterTypeZenDecisionLoaderCallback extends FfiConverterCallbackInterface<ZenDecisionLoaderCallback> {
  static final FfiConverterTypeZenDecisionLoaderCallback INSTANCE = new FfiConverterTypeZenDecisionLoaderCallback();

  private FfiConverterTypeZenDecisionLoaderCallback() {
  }
}
