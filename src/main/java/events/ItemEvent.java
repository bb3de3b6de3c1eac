/*
 * Carries the section and the list position where its cards begin, both in final fields.
 */
package events;

import app.dashboard.Section;

/** Asks the card list to show or hide a section's cards, starting at position. */
public class ItemEvent {
    public final Section item;
    public final int position;

    public ItemEvent(Section item, int position) {
        this.item = item;
        this.position = position;
    }
}
