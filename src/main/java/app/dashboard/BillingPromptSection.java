/*
 * Dashboard card that urges users who lack the monthly premium flag to open the purchase screen.
 * Building the holder starts a network premium check whose callback may replace the prompt text,
 * wires the button to the in-app purchase launcher and logs a display event. The card carries no
 * data of its own, so loading and binding do nothing.
 */
package app.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.model.PremiumResponse;
import com.melrero.dr.wallet.ui.activity.BillingActivity;
import com.melrero.dr.wallet.util.Analytics;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.PrefStore;

import kotlin.Unit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class BillingPromptSection extends Section {

    @Override
    public CardViewHolder<?> createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.section_billing_prompt, parent, false);
        return new BillingPromptHolder(view);
    }

    @Override
    public boolean shouldShow() {
        // Visible only while the stored monthly-premium flag is false. The Boolean is unboxed, so
        // a null preference value would throw here.
        Boolean bool = PrefStore.isMonthlyPremium.get();
        return !bool.booleanValue();
    }

    public static final class BillingPromptHolder extends CardViewHolder<Unit> {

        public BillingPromptHolder(View view) {
            super(view);
            // The request fires once per holder, from the constructor. The callback keeps the
            // inflated view so it can still reach the text after the constructor has returned.
            DrWalletApi.getService().checkMonthlyPremium(new PremiumCheckCallback(view));

            view.findViewById(R.id.billing_button).setOnClickListener(v -> openBillingPage(this, v));

            Analytics.trackLog("課金催促表示:メイン");
        }

        @Override
        public void bindData(Unit data) {
        }

        public void handleItem(DateRange item) {
        }

        @Override
        public Unit loadData(DateRange item) {
            handleItem(item);
            return Unit.INSTANCE;
        }

        /**
         * Starts the in-app purchase flow from the holder's context, then logs a redirect event.
         */
        public static final void openBillingPage(BillingPromptHolder holder, View v) {
            BillingActivity.BillingLauncher companion = BillingActivity.launcher;
            Context context = holder.context;
            companion.startInAppPurchase(context);
            Analytics.trackLog("課金ページ誘導:メイン");
        }

        public static final class PremiumCheckCallback implements Callback<PremiumResponse> {
            public final View view;

            public PremiumCheckCallback(View view) {
                this.view = view;
            }

            @Override
            public void success(PremiumResponse premiumResponse, Response response) {
                // A null response or a null message leaves the layout's own prompt text in place.
                // Failures are ignored too, so the card still shows with its default wording.
                if (premiumResponse == null || premiumResponse.getMessage() == null) {
                    return;
                }
                ((TextView) this.view.findViewById(R.id.prompt_text)).setText(premiumResponse.getShortMessage());
            }

            @Override
            public void failure(RetrofitError error) {
            }
        }
    }
}
