package events;

/** Posted when a sync starts. */
public class SyncStartEvent {
}
