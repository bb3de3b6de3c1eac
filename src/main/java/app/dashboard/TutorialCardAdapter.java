/*
 * Shows one help card at a time from ReminderUtils until every item has been seen. The section
 * appears and is sticky only while firstUnseenItem returns something. The holder loads that item,
 * replaces its container content with a help view and wires two buttons. Both the action link and
 * the skip button mark the item seen and rebind. That loads the next unseen item or, when none
 * remain, calls notifyHidden.
 */
package app.dashboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.Analytics;
import com.melrero.dr.wallet.util.AnalyticsLogger;
import com.melrero.dr.wallet.util.AppsFlyerTracker;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.ReminderUtils;

public class TutorialCardAdapter extends Section {
    @Override
    public CardViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new TutorialViewHolder(inflater, parent);
    }

    @Override
    public boolean shouldShow() {
        return ReminderUtils.firstUnseenItem() != null;
    }

    @Override
    public boolean isSticky() {
        // This returns the same value as shouldShow and is re-evaluated on each call.
        return shouldShow();
    }

    public class TutorialViewHolder extends SingleItemViewHolder<ReminderUtils.HelpItem> {
        @Override
        public ReminderUtils.HelpItem loadData(DateRange dateRange) {
            return ReminderUtils.firstUnseenItem();
        }

        @Override
        public void bindDelayed(ReminderUtils.HelpItem item) {
            // This binds at once with the loaded item; there is no separate delayed rendering.
            bindData(item);
        }

        @Override
        public void bindData(final ReminderUtils.HelpItem item) {
            if (item != null) {
                // Logs a display event on each bind of a non-null item, keyed by the item's enum
                // name.
                Analytics.trackLog("チュートリアル:" + item.name() + ":表示");
                // Clearing the container first leaves exactly one help view after each bind.
                container.removeAllViews();
                View view = inflater.inflate(R.layout.view_help_item, container, false);
                TextView text = view.findViewById(R.id.desc);
                TextView link = view.findViewById(R.id.image);
                View skip = view.findViewById(R.id.skip);
                text.setText(item.body);
                link.setText(item.link);
                link.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item's own action runs first, then the matching analytics events;
                        // items with no case in the switch log nothing here.
                        item.clickListener.onAction(context);
                        switch (item) {
                            case DONE:
                                // 完了とする
                                AnalyticsLogger.logTutorialComplete();
                                AppsFlyerTracker.trackTutorialComplete(context);
                                break;
                            case CAMERA:
                                AnalyticsLogger.logTutorialCamera();
                                AppsFlyerTracker.trackTutorialCamera(context);
                                break;
                            case INPUT:
                                AnalyticsLogger.logTutorialManualInput();
                                AppsFlyerTracker.trackTutorialManualInput(context);
                                break;
                            case REMINDER:
                                AnalyticsLogger.logTutorialNotification();
                                AppsFlyerTracker.trackTutorialNotification(context);
                                break;
                            case CUTOFF:
                                AnalyticsLogger.logTutorialMonthStartDate();
                                AppsFlyerTracker.trackTutorialMonthStartDate(context);
                                break;
                            case AGGREGATION:
                                AnalyticsLogger.logTutorialAggregation();
                                AppsFlyerTracker.trackTutorialAggregation(context);
                                break;
                            case NFC:
                                AnalyticsLogger.logTutorialNfc();
                                AppsFlyerTracker.trackTutorialNfc(context);
                                break;
                        }
                        // Marking the item seen before the reload lets it load the next unseen
                        // item instead of this one.
                        ReminderUtils.markHelpItemSeen(item);
                        lastBoundAt = null;
                        bind(TutorialViewHolder.this.item);
                        Analytics.trackLog("チュートリアル:" + item.name() + ":done");
                    }
                });
                skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skipping also marks the item seen, so it advances the same way as the
                        // link, but only DONE logs completion when skipped.
                        if (item.equals(ReminderUtils.HelpItem.DONE)) {
                            AnalyticsLogger.logTutorialComplete();
                            AppsFlyerTracker.trackTutorialComplete(context);
                        }
                        ReminderUtils.markHelpItemSeen(item);
                        lastBoundAt = null;
                        bind(TutorialViewHolder.this.item);
                        Analytics.trackLog("チュートリアル:" + item.name() + ":スキップ");
                    }
                });

                container.addView(view);
            } else {
                // No unseen item remains, so the holder asks to be hidden instead of drawing
                // anything.
                notifyHidden();
            }
        }

        public TutorialViewHolder(LayoutInflater inflater, ViewGroup container) {
            super(inflater, container);
        }
    }
}
