package app.account.ui;

/**
 * Pages that can redraw themselves or drop their contents.
 */
public interface Refreshable {
	/** ページの表示をリフレッシュする **/
	public void refresh();

    /**
     * Empties the page's displayed contents.
     */
    public void clear();

    /** The pager came to rest on this page. */
    default void onIdle() {
    }

    /** The user started dragging the pager away from this page. */
    default void onDragging() {
    }
}
