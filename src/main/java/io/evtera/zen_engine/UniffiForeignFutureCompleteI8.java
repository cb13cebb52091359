/*
 * Native-callable completion that delivers an I8 result struct with its callback data.
 */
package io.evtera.zen_engine;

import com.sun.jna.Callback;

interface UniffiForeignFutureCompleteI8 extends Callback {
  void callback(long callbackData,
                 UniffiForeignFutureStructI8.UniffiByValue result
  );
}
