/*
 * A listener can tell a new goal from an edit by checking whether goal is null.
 */
package events;

import com.melrero.dr.wallet.db.model.Goal;

/** Posted when a savings goal is saved; goal is the new goal, null for an edit. */
public class GoalChangedEvent {
    public final Goal goal;

    public GoalChangedEvent(Goal goal) {
        this.goal = goal;
    }
}
