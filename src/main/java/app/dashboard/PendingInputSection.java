/*
 * Dashboard card that shows how many pending inputs are still unapproved, with a button that opens
 * the pending-input screen. The section stays sticky while that count is non-zero. The holder runs
 * the same repository query to load the count and hides itself when the count reaches zero.
 */
package app.dashboard;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.db.EntityRepository;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.PendingInput;
import com.melrero.dr.wallet.ui.activity.PendingInputActivity;
import com.melrero.dr.wallet.util.DateRange;

import java.util.List;

public class PendingInputSection extends Section {

    @Override
    public CardViewHolder createViewHolder(LayoutInflater inflater, ViewGroup container) {
        return new PendingInputHolder(inflater.inflate(R.layout.section_pending_input, container, false));
    }

    @Override
    public boolean isSticky() {
        // Queries all records with is_approved false and only tests whether the resulting list is
        // empty.
        return EntityRepository.forClass(PendingInput.class).findAllByBoolean("is_approved", false).size() != 0;
    }

    public class PendingInputHolder extends CardViewHolder<Integer> {

        public TextView countText;

        public PendingInputHolder(View itemView) {
            super(itemView);
            this.countText = (TextView) itemView.findViewById(R.id.count_text);
            itemView.findViewById(R.id.show_now_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PendingInputHolder.this.context.startActivity(new Intent(PendingInputHolder.this.context, PendingInputActivity.class));
                }
            });
        }

        @Override
        public Integer loadData(DateRange range) {
            List<PendingInput> pendingInputs = EntityRepository.forClass(PendingInput.class).findAllByBoolean("is_approved", false);
            return pendingInputs.size();
        }

        @Override
        public void bindData(Integer data) {
            // A zero count hides the card instead of showing a message. Otherwise the count fills
            // the %d placeholder; for example, 3 puts 3 into the message.
            if (data.intValue() == 0) {
                notifyHidden();
            } else {
                this.countText.setText(String.format("未確認の明細が%d件あります", data));
            }
        }
    }
}
