package events;

/** Asks the main screen to restart. */
public class RestartEvent {
}
