/*
 * Native-callable completion that delivers a U8 result struct with its callback data.
 */
package io.evtera.zen_engine;

import com.sun.jna.Callback;

interface UniffiForeignFutureCompleteU8 extends Callback {
  void callback(long callbackData,
                 UniffiForeignFutureStructU8.UniffiByValue result
  );
}
