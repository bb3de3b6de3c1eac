package events;

/** Asks open dialogs that listen for it to close. */
public class CloseDialogEvent {
}
