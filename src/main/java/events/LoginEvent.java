package events;

/** Posted after a successful login. */
public class LoginEvent {
}
