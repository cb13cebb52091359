/*
 * Native-callable completion that delivers a U64 result struct with its callback data.
 */
package io.evtera.zen_engine;

import com.sun.jna.Callback;

interface UniffiForeignFutureCompleteU64 extends Callback {
  void callback(long callbackData,
                 UniffiForeignFutureStructU64.UniffiByValue result
  );
}
