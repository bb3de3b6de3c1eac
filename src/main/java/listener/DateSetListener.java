/*
 * A generic single-method callback that receives a value of type T, usable as a lambda.
 */
package listener;

/** Receives a value that was set. */
public interface DateSetListener<T> {
    void set(T value);
}
