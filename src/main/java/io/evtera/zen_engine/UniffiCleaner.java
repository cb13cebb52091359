package io.evtera.zen_engine;

/**
 * The cleaner interface for object finalization code to run.
 *
 * The cleaner registers objects and returns a cleanable, so there are two ways cleaning happens:
 * 1. Cleaner cleans
 *      (When the GC collects the registered object it also runs the cleaning code)
 * 2. We clean
 *      (When we explicitly close the registered object, `clean()` on the cleanable is called)
 */
interface UniffiCleaner {
    /**
     * Calling clean() explicitly and cleaning after collection run the same registered task.
     */
    interface Cleanable {
        void clean();
    }

    Cleanable register(Object value, Runnable cleanUpTask);
    
    /**
     * Picks JavaLangRefCleaner when java.lang.ref.Cleaner loads, otherwise falls back to
     * UniffiJnaCleaner.
     */
    static UniffiCleaner create() {
        try {
            // Check if java.lang.ref.Cleaner is there, and use that…
            Class.forName("java.lang.ref.Cleaner");
            return new JavaLangRefCleaner();
        } catch (ClassNotFoundException e) {
            // … otherwise, fallback to our own custom cleaner implementation.
            return new UniffiJnaCleaner();
        }
    }
}
