/*
 * Native-callable completion that delivers a U16 result struct with its callback data.
 */
package io.evtera.zen_engine;

import com.sun.jna.Callback;

interface UniffiForeignFutureCompleteU16 extends Callback {
  void callback(long callbackData,
                 UniffiForeignFutureStructU16.UniffiByValue result
  );
}
