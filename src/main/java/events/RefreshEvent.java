package events;

/** Asks the shown lists to reload. */
public class RefreshEvent {
}
