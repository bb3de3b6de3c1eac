/*
 * A single-method check that a running load polls to stop early.
 */
package app.task;

/** Asked by long-running loads whether they should stop. */
public interface CancelToken {
    boolean isCancelled();
}
