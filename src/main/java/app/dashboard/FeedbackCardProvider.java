/*
 * Dashboard card with three fixed actions and no data: one button composes a support mail, one
 * opens a web form, and one posts a FeedbackEvent on the default EventBus for whatever subscriber
 * handles it. loadData and bindData do nothing, so the card looks the same for any DateRange.
 */
package app.dashboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;
import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.AppUtil;
import com.melrero.dr.wallet.util.DateRange;

public class FeedbackCardProvider extends Section {
    @Override
    public CardViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new FeedbackViewHolder(inflater.inflate(R.layout.card_feedback, parent, false));
    }

    /**
     * Empty marker event; subscribers react to its type alone.
     */
    public static class FeedbackEvent {
    }

    public class FeedbackViewHolder extends CardViewHolder<Void> {

        public FeedbackViewHolder(View itemView) {
            super(itemView);

            // Listeners are attached once in the constructor because they depend on nothing bound
            // later; context is inherited from the base holder.
            itemView.findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtil.sendSupportMail(context);
                }
            });

            itemView.findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtil.openUrl(context, "https://docs.google.com/forms/d/e/YOUR_FORM_ID/viewform");
                }
            });

            itemView.findViewById(R.id.support).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new FeedbackEvent());
                }
            });
        }

        @Override
        public Void loadData(DateRange dateRange) {
            // noop
            return null;
        }

        @Override
        public void bindData(Void data) {
            // noop
        }
    }
}
