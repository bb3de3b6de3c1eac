/*
 * A single-method generic mapping from A to B, usable as a lambda.
 */
package listener;

/** Turns a value of one type into another. */
public interface Converter<A, B> {
    B convert(A value);
}
