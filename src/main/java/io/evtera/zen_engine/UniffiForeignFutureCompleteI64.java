/*
 * Native-callable completion that delivers an I64 result struct with its callback data.
 */
package io.evtera.zen_engine;

import com.sun.jna.Callback;

interface UniffiForeignFutureCompleteI64 extends Callback {
  void callback(long callbackData,
                 UniffiForeignFutureStructI64.UniffiByValue result
  );
}
