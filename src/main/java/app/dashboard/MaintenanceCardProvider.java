/*
 * Maintenance notice card driven by DrWalletApi.getMaintenance(): the section is sticky while a
 * maintenance response with a message exists, and the holder shows that message in one inflated
 * row with a link to the maintenance page. The whole container hides when there is no message.
 */
package app.dashboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.model.ErrorResponse;
import com.melrero.dr.wallet.util.AppUtil;
import com.melrero.dr.wallet.util.DateRange;

public class MaintenanceCardProvider extends Section {
    @Override
    public CardViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new MaintenanceViewHolder(inflater, parent);
    }

    @Override
    public boolean isSticky() {
        // isSticky and bindData use the same test: a non-null response with a non-null message.
        ErrorResponse r = DrWalletApi.getMaintenance();
        return r != null && r.message != null;
    }

    public class MaintenanceViewHolder extends SingleItemViewHolder<ErrorResponse> {

        public MaintenanceViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater, parent);
        }

        @Override
        public ErrorResponse loadData(DateRange dateRange) {
            // Ignores the date range; the notice depends only on the API's maintenance state.
            return DrWalletApi.getMaintenance();
        }

        @Override
        public void bindData(ErrorResponse r) {
            if (r == null || r.message == null) {
                container.setVisibility(View.GONE);
                return;
            }

            container.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated binds to a single row, since each bind inflates a
            // fresh one.
            container.removeAllViews();

            View row = inflater.inflate(R.layout.row_maintenance, container, false);

            TextView text = (TextView) row.findViewById(R.id.text);
            text.setText(r.message);

            row.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtil.openUrl(context, "http://maintenance.service.example/maintenance/index");
                }
            });

            container.addView(row);
        }
    }
}
