/*
 * Native-callable completion that delivers an I32 result struct with its callback data.
 */
package io.evtera.zen_engine;

import com.sun.jna.Callback;

interface UniffiForeignFutureCompleteI32 extends Callback {
  void callback(long callbackData,
                 UniffiForeignFutureStructI32.UniffiByValue result
  );
}
