/*
 * Adapts java.lang.ref.Cleaner to UniffiCleaner, with one Cleaner per instance, and each
 * registration wraps the returned cleanable in JavaLangRefCleanable.
 */
package io.evtera.zen_engine;

import java.lang.ref.Cleaner;

/**
 * Implements the `UniffiCleaner`-interface using the `java.lang.ref.Cleaner` class.
 */
  class JavaLangRefCleaner implements UniffiCleaner {
    private final Cleaner cleaner = Cleaner.create();

    @Override
    public UniffiCleaner.Cleanable register(Object value, Runnable cleanUpTask) {
      return new JavaLangRefCleanable(cleaner.register(value, cleanUpTask));
    }
}
