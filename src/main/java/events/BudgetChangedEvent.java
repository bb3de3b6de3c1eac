package events;

/** Posted when budgets are written. */
public class BudgetChangedEvent {
}
