/*
 * Native-callable completion that delivers an I16 result struct with its callback data.
 */
package io.evtera.zen_engine;

import com.sun.jna.Callback;

interface UniffiForeignFutureCompleteI16 extends Callback {
  void callback(long callbackData,
                 UniffiForeignFutureStructI16.UniffiByValue result
  );
}
