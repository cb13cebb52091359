/*
 * Native-callable completion that delivers a U32 result struct with its callback data.
 */
package io.evtera.zen_engine;

import com.sun.jna.Callback;

interface UniffiForeignFutureCompleteU32 extends Callback {
  void callback(long callbackData,
                 UniffiForeignFutureStructU32.UniffiByValue result
  );
}
