package codec;

/**
 * Stands in for the app's string decoder of hidden strings: it decodes nothing and returns its
 * argument unchanged.
 */
public final class StringCodec {
    public static String decode(String s) {
        return s;
    }
}
