/*
 * Native-callable entry for a decision loader method: it takes an object handle, serialized
 * arguments, a completion callback with its data, and an out-return future.
 */
package io.evtera.zen;

import com.sun.jna.Callback;

// Method callbacks
interface UniffiCallbackInterfaceZenDecisionLoaderCallbackMethod0 extends Callback {
  public void callback(long uniffiHandle, RustBuffer.ByValue uniffiArgsData,
                       UniffiForeignFutureCompleteRustBuffer uniffiFutureCallback,
                       long uniffiCallbackData,
                       UniffiForeignFuture uniffiOutReturn
  );
}
