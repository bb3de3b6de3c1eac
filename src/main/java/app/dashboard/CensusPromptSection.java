/*
 * Dashboard card that invites the user to a survey screen while a survey is pending and not yet
 * marked complete. The holder wires a dismiss button that marks the survey complete and hides the
 * card, and makes the prompt text open the survey activity. It loads and binds no data.
 */
package app.dashboard;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.ui.activity.CensusActivity;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.PrefStore;

public final class CensusPromptSection extends Section {

    @Override
    public CardViewHolder<?> createViewHolder(LayoutInflater inflater, ViewGroup container) {
        // A null inflater yields a null view, which the holder's constructor tolerates by skipping
        // both listeners.
        return new CensusPromptHolder(inflater != null ? inflater.inflate(R.layout.section_census_prompt, container, false) : null);
    }

    @Override
    public boolean shouldShow() {
        // Both flags must line up: pending true and complete false. For example, pending true with
        // complete true returns false.
        Boolean bool = PrefStore.pendingCensus.get();
        if (bool.booleanValue()) {
            Boolean bool2 = PrefStore.completeCensus.get();
            if (!bool2.booleanValue()) {
                return true;
            }
        }
        return false;
    }

    public static final class CensusPromptHolder extends CardViewHolder<Void> {
        @Override
        public void bindData(Void item) {
        }

        @Override
        public Void loadData(DateRange range) {
            return null;
        }

        public CensusPromptHolder(View view) {
            super(view);
            View dismissButton = view != null ? view.findViewById(R.id.dismiss_button) : null;
            if (dismissButton != null) {
                dismissButton.setOnClickListener(v -> dismissAndMarkSeen(this, v));
            }
            // The prompt text itself serves as the open button.
            View openButton = view != null ? view.findViewById(R.id.prompt_text) : null;
            if (openButton != null) {
                openButton.setOnClickListener(v -> openCensus(this, v));
            }
        }

        public static final void dismissAndMarkSeen(CensusPromptHolder holder, View v) {
            // Dismissing sets the complete flag, so shouldShow returns false from then on, even
            // while the pending flag stays true.
            PrefStore.completeCensus.put(true);
            holder.notifyHidden();
        }

        public static final void openCensus(CensusPromptHolder holder, View v) {
            holder.context.startActivity(new Intent(holder.context, CensusActivity.class));
        }
    }
}
