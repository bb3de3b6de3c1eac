package events;

/** Posted when the monthly-premium state changed on the server. */
public class PremiumChangedEvent {
}
