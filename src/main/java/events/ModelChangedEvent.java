package events;

/** Posted when the transfer model of the input screen is replaced. */
public class ModelChangedEvent {
}
