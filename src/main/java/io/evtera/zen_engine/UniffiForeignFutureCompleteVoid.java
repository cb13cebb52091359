/*
 * Native-callable completion that delivers a Void result struct with its callback data.
 */
package io.evtera.zen_engine;

import com.sun.jna.Callback;

interface UniffiForeignFutureCompleteVoid extends Callback {
  void callback(long callbackData,
                 UniffiForeignFutureStructVoid.UniffiByValue result
  );
}
