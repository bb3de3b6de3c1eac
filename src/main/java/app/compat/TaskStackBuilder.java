package app.compat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 親 Activity を含むタスクスタックを組み立てて起動するクラス。
 */
public final class TaskStackBuilder implements Iterable<Intent> {
	/**
	 * Launch order: index 0 becomes the task root, the last entry the visible top.
	 */
	public final ArrayList<Intent> intents = new ArrayList<>();
	public final Context context;

	public TaskStackBuilder(Context context) {
		this.context = context;
	}

	/**
	 * Return a new TaskStackBuilder for launching a fresh task stack consisting
	 * of a series of activities.
	 *
	 * @param context The context that will launch the new task stack
	 * @return A new TaskStackBuilder
	 */
	public static TaskStackBuilder create(Context context) {
		return new TaskStackBuilder(context);
	}

	/**
	 * Add a new Intent to the task stack. The most recently added Intent will
	 * invoke the Activity at the top of the final task stack.
	 *
	 * @param nextIntent Intent for the next Activity in the synthesized task
	 *                   stack
	 * @return This TaskStackBuilder for method chaining
	 */
	public TaskStackBuilder addNextIntent(Intent nextIntent) {
		intents.add(nextIntent);
		return this;
	}

	/**
	 * Add the activity parent chain as specified by manifest &lt;meta-data&gt;
	 * elements to the task stack builder.
	 * <p>
	 * If any of the parent Activities specify a parent, the chain will continue up
	 * to the root of the hierarchy.
	 *
	 * @param sourceActivity All parents of this activity will be added
	 * @return This TaskStackBuilder for method chaining
	 */
	public TaskStackBuilder addParentStack(Activity sourceActivity) {
		Intent parent = null;
		// A parent supplied by the activity wins; manifest metadata is consulted only when it
		// gives null.
		if (sourceActivity instanceof ParentIntentProvider) {
			parent = ((ParentIntentProvider) sourceActivity).getSupportParentActivityIntent();
		}

		if (parent == null) {
			parent = NavUtils.getParentActivityIntent(sourceActivity);
		}

		if (parent != null) {
			ComponentName target = parent.getComponent();
			// An implicit parent is resolved to a component so its own ancestors can be looked up.
			if (target == null) {
				target = parent.resolveActivity(context.getPackageManager());
			}
			// Ancestors go in before the parent is appended, keeping root-to-top order.
			addParentComponentStack(target);
			addNextIntent(parent);
		}
		return this;
	}

	public TaskStackBuilder addParentComponentStack(ComponentName target) {
		// Each ancestor is inserted at the same index, pushing closer ones after it. Example: [A]
		// with chain P then G gives [A, P], then [A, G, P].
		final int insertAt = intents.size();
		try {
			Intent parent = NavUtils.getParentActivityIntent(context, target);
			while (parent != null) {
				intents.add(insertAt, parent);
				parent = NavUtils.getParentActivityIntent(context, parent.getComponent());
			}
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown component surfaces as IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
		return this;
	}

	/**
	 * Start the task stack constructed by this builder. The first Intent gets
	 * {@link Intent#FLAG_ACTIVITY_NEW_TASK Intent.FLAG_ACTIVITY_NEW_TASK} and
	 * the other flags for starting a fresh task.
	 */
	public void startActivities() {
		startActivitiesWithOptions(null);
	}

	/**
	 * Start the task stack constructed by this builder. The first Intent gets
	 * {@link Intent#FLAG_ACTIVITY_NEW_TASK Intent.FLAG_ACTIVITY_NEW_TASK} and
	 * the other flags for starting a fresh task.
	 *
	 * @param options Additional options for how the Activity should be started.
	 *                See {@link android.content.Context#startActivity(Intent, Bundle)
	 *                Context#startActivity(Intent, Bundle)} for more details.
	 */
	public void startActivitiesWithOptions(Bundle options) {
		if (intents.isEmpty()) {
			throw new IllegalStateException(
					"No intents added to TaskStackBuilder; cannot startActivities");
		}

		Intent[] intents = this.intents.toArray(new Intent[0]);
		// Copy, so the stored intent gets no added flags; the new task replaces any existing one
		// and sits above home.
		intents[0] = new Intent(intents[0]).addFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_TASK_ON_HOME);
		if (!ContextCompat.startActivities(context, intents, options)) {
			// 一括起動できなかった場合は最上位の Activity だけを起動する
			Intent topIntent = new Intent(intents[intents.length - 1]);
			// Copy again; NEW_TASK is required when the context is not an Activity.
			topIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(topIntent);
		}
	}

	/**
	 * @return An iterator over the intents added to this builder. The iteration
	 * order corresponds to the launch order.
	 */
	@Deprecated
	@Override
	public Iterator<Intent> iterator() {
		// Live iterator over the list; removing through it changes the builder.
		return intents.iterator();
	}

	/**
	 * This interface is implemented by Activities that provide a parent Intent
	 * for Up navigation.
	 */
	public interface ParentIntentProvider {
		/**
		 * Retrieve a logical parent Intent for this activity.
		 *
		 * @return A new Intent that, when launched, will return the user to a suitable
		 * parent of this activity in the application hierarchy using forward
		 * navigation.
		 */
		Intent getSupportParentActivityIntent();
	}
}
