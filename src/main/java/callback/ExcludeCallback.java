/*
 * One boolean carries the user's choice, true to exclude the entry.
 */
package callback;

/** Receives the choice made in the exclude-from-totals dialog. */
public interface ExcludeCallback {
    void onExcludeChosen(boolean exclude);
}
