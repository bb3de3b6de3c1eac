/*
 * Carries the new date in a final field set at construction.
 */
package events;

import java.util.Date;

/** Posted when the date of the transfer being edited changes. */
public class DateChangedEvent {
    public final Date date;

    public DateChangedEvent(Date date) {
        this.date = date;
    }
}
