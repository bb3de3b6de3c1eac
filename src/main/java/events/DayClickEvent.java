/*
 * Carries the day's Calendar and a byTouch flag, both fixed when the event is built.
 */
package events;

import java.util.Calendar;

/** Posted when a day cell of the calendar is tapped. */
public class DayClickEvent {
    public final Calendar calendar;
    public final Boolean byTouch;

    public DayClickEvent(Calendar calendar, Boolean byTouch) {
        this.calendar = calendar;
        this.byTouch = byTouch;
    }
}
