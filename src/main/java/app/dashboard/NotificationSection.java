/*
 * Dashboard card that lists pending payments not yet notified, one row per payment. The section
 * reports itself sticky while any such payment exists. The holder reloads that list, rebuilds its
 * rows on each bind and lets each row be dismissed, which records the payment as notified in
 * preferences and fades the row out.
 */
package app.dashboard;

import listener.AnimationEndListener;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.receipt.PendingPayment;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.util.AnimationUtil;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.PrefStore;
import com.melrero.dr.wallet.util.StringUtil;

import java.util.List;

public class NotificationSection extends Section {

    @Override
    public CardViewHolder createViewHolder(LayoutInflater inflater, ViewGroup container) {
        // The inflater is passed on so that rows can be inflated into the card later, during
        // binding.
        return new NotificationHolder(inflater.inflate(R.layout.section_notification, container, false), inflater);
    }

    @Override
    public boolean isSticky() {
        return PendingPayment.getUnnotified().size() > 0;
    }

    public class NotificationHolder extends CardViewHolder<List<PendingPayment>> {

        public LinearLayout container;
        public LayoutInflater inflater;

        public NotificationHolder(View itemView, LayoutInflater inflater) {
            super(itemView);
            // The card layout's root must be a LinearLayout, because rows are added to it
            // directly.
            this.container = (LinearLayout) itemView;
            this.inflater = inflater;
        }

        @Override
        public List<PendingPayment> loadData(DateRange range) {
            return PendingPayment.getUnnotified();
        }

        @Override
        public void bindData(List<PendingPayment> data) {
            // Clearing first keeps a rebind from duplicating rows.
            this.container.removeAllViews();
            for (final PendingPayment payment : data) {
                final View itemView = this.inflater.inflate(R.layout.section_payment_notification, this.container, false);
                Account account = Account.find(payment.accountId);
                // A payment whose account is missing is skipped; its row was inflated but is never
                // added.
                if (account == null) {
                    continue;
                }
                TextView nameText = (TextView) itemView.findViewById(R.id.name_text);
                TextView amountText = (TextView) itemView.findViewById(R.id.amount_text);
                TextView dateText = (TextView) itemView.findViewById(R.id.date_text);
                nameText.setText(account.getName());
                // The amount is cut to an int before yen formatting.
                amountText.setText(StringUtil.formatYen(payment.amount.intValue()));
                dateText.setText(CalendarUtils.formatDateValue(payment.pay_in, 0));
                itemView.findViewById(R.id.dismiss_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The preference key is the payment id as a string; for example, id 42
                        // gives the key "42".
                        PrefStore.paymentNotified.put(payment.id + "", true);
                        // After the 200 ms fade the row is only set GONE, not removed, so it stays
                        // in the container until the next bind clears it.
                        AnimationUtil.fadeOutWithListener(itemView, 200, new AnimationEndListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                itemView.setVisibility(View.GONE);
                            }
                        });
                    }
                });
                NotificationHolder.this.container.addView(itemView);
            }
        }
    }
}
