package events;

/** Asks for a sync (from a push message). */
public class SyncEvent {
}
