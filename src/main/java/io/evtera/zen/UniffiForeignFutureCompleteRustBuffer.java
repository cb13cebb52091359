/*
 * Native-callable completion that delivers a RustBuffer result together with the caller's callback
 * data.
 */
package io.evtera.zen;

import com.sun.jna.Callback;

interface UniffiForeignFutureCompleteRustBuffer extends Callback {
  void callback(long callbackData,
                 UniffiForeignFutureStructRustBuffer.UniffiByValue result
  );
}
