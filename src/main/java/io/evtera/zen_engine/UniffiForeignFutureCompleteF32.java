package io.evtera.zen_engine;

import com.sun.jna.Callback;

// Callback signatures for each FFI parameter/return type
interface UniffiForeignFutureCompleteF32 extends Callback {
    /**
     * JNA callback: single method receiving caller data and an F32 result struct.
     */
    void callback(long callbackData,
                   UniffiForeignFutureStructF32.UniffiByValue result
    );
}
