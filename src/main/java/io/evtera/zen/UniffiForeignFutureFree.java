/*
 * Native-callable hook that receives a foreign future handle to free.
 */
package io.evtera.zen;

import com.sun.jna.Callback;

interface UniffiForeignFutureFree extends Callback {
  void callback(long handle);
}
