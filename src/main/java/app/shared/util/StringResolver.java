package app.shared.util;

/**
 * Resolves the app's string keys. The keys are hidden strings and none is decoded here: a key
 * resolves to itself, which keeps it unique and the same on both sides of an Intent.
 */
public final class StringResolver {

    private StringResolver() {
    }

    public static String resolve(String key) {
        return key;
    }
}
