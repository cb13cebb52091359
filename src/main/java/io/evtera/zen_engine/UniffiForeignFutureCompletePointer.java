/*
 * Native-callable completion that delivers a Pointer result struct together with its callback
 * data.
 */
package io.evtera.zen_engine;

import com.sun.jna.Callback;

interface UniffiForeignFutureCompletePointer extends Callback {
  void callback(long callbackData,
                 UniffiForeignFutureStructPointer.UniffiByValue result
  );
}
