/*
 * Native-callable completion that delivers an F64 result struct with its callback data.
 */
package io.evtera.zen_engine;

import com.sun.jna.Callback;

interface UniffiForeignFutureCompleteF64 extends Callback {
  void callback(long callbackData,
                 UniffiForeignFutureStructF64.UniffiByValue result
  );
}
