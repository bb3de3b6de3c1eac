/*
 * Lists point-exchange items and routes each button press to the matching action. onBindItem
 * labels the button with the item's amount and wires it to handleItemClick. Trial users get a
 * dialog that leads to the login prompt. Receipt and Amazon items go through a confirmation dialog
 * to the consume API call, and the listed nanaco and WAON types open ConvertToWaonNanacoActivity.
 * The consume call reports back through ConsumePointCallback, which is built with this adapter and
 * the activity.
 */
package app.account.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.model.PointItem;
import com.melrero.dr.wallet.db.model.UserSession;
import com.melrero.dr.wallet.ui.activity.ConvertToWaonNanacoActivity;

import java.util.Objects;

import com.melrero.dr.wallet.databinding.ListitemPointBillingBinding;
import app.dialog.LoginPromptDialog;
import com.melrero.dr.wallet.util.ToastHelper;
import com.afollestad.materialdialogs.MaterialDialog;

public final class PointBillingAdapter extends BaseListAdapter<PointItem, PointBillingAdapter.PointViewHolder> {
    public final FragmentActivity activity;

    public PointBillingAdapter(FragmentActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Only the positive button calls consumePoint, so cancelling or dismissing the dialog sends no
     * request; str is the item's type string passed in by handleItemClick.
     */
    public final void confirmConsumePoint(String str) {
        new MaterialDialog.Builder(activity)
                .title(R.string.confirm_consume_point)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive((materialDialog, materialDialogAction) -> consumePoint(str))
                .show();
    }

    /**
     * Sends str to the consumePoint service call; ConsumePointCallback shows progress with the
     * progress_loading text and handles the success or error result.
     */
    public final void consumePoint(String str) {
        DrWalletApi.getService().consumePoint(str, new ConsumePointCallback(
                this,
                activity,
                context.getString(R.string.progress_loading)
        ));
    }

    public final FragmentActivity getActivity() {
        return activity;
    }

    @Override
    public void onBindItem(PointViewHolder pointViewHolder, final PointItem item, int position) {
        pointViewHolder.getTitleView().setText(item.getLabel());
        pointViewHolder.getDescriptionView().setText(item.getDescription());
        // Math.abs drops the sign, so an amount of -300 or 300 both fill the format argument with
        // "300".
        pointViewHolder.getButtonView().setText(context.getString(R.string.point_exchange_button, String.valueOf(Math.abs(item.getAmount()))));
        // The lambda captures this item, and each bind replaces the listener, so a recycled holder
        // acts on the item it was last bound to.
        pointViewHolder.getButtonView().setOnClickListener(view -> handleItemClick(item));
    }

    public final void handleItemClick(PointItem item) {
        // Trial users are asked to log in instead of consuming points
        if (UserSession.getCurrent().isTrial()) {
            showTrialDialog();
            return;
        }

        // The trial check above returns first, so trial users reach none of these branches. Types
        // are compared with Objects.equals against each enum's getType value, and a type in
        // neither group falls through with no action.
        if (Objects.equals(item.getType(), PointItem.PointItemType.EXTRA_RECEIPT_10.getType())
                || Objects.equals(item.getType(), PointItem.PointItemType.AMAZON_300.getType())) {
            confirmConsumePoint(item.getType());
            return;
        } else if (Objects.equals(item.getType(), PointItem.ElectronicMoney.NANACO_1.getType())
                || Objects.equals(item.getType(), PointItem.ElectronicMoney.NANACO_2.getType())
                || Objects.equals(item.getType(), PointItem.ElectronicMoney.NANACO_100.getType())
                || Objects.equals(item.getType(), PointItem.ElectronicMoney.NANACO_300.getType())
                || Objects.equals(item.getType(), PointItem.ElectronicMoney.WAON_1.getType())
                || Objects.equals(item.getType(), PointItem.ElectronicMoney.WAON_2.getType())
                || Objects.equals(item.getType(), PointItem.ElectronicMoney.WAON_100.getType())
                || Objects.equals(item.getType(), PointItem.ElectronicMoney.WAON_300.getType())) {
            // Passes the whole item to the conversion screen instead of consuming points here.
            ConvertToWaonNanacoActivity.Companion.start(activity, item);
        }
    }

    @Override
    public PointViewHolder onCreateItemHolder(LayoutInflater layoutInflater, ViewGroup viewGroup, int viewType) {
        ListitemPointBillingBinding inflate = ListitemPointBillingBinding.inflate(layoutInflater, viewGroup, false);
        return new PointViewHolder(inflate);
    }

    public final void showLoginPrompt() {
        FragmentActivity fragmentActivity = activity;
        // Shows the login dialog with the tag "login" on the activity's support fragment manager;
        // the toast below is reached only when this check fails.
        if ((fragmentActivity instanceof FragmentActivity ? fragmentActivity : null) != null) {
            LoginPromptDialog.newInstance(true)
                    .show(((FragmentActivity) fragmentActivity).getSupportFragmentManager(), "login");
            return;
        }
        Context context = this.context;
        ToastHelper.showResourceToast(R.string.login_required);
    }

    public final void showTrialDialog() {
        // The register button chains to showLoginPrompt, and the close button only dismisses the
        // dialog.
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.trial_dialog_title))
                .setMessage(context.getString(R.string.trial_point_message))
                .setPositiveButton(context.getString(R.string.do_register), (di, which) -> showLoginPrompt())
                .setNegativeButton(context.getString(R.string.close), (di, which) -> di.dismiss())
                .show();
    }

    /**
     * Takes the title, description and button views from the binding once per holder, so binding
     * does not look them up again.
     */
    public static final class PointViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView descriptionView;
        public final TextView buttonView;

        public PointViewHolder(ListitemPointBillingBinding listitemPointBillingBinding) {
            super(listitemPointBillingBinding.getRoot());
            TextView textView = listitemPointBillingBinding.title;
            this.titleView = textView;
            TextView textView2 = listitemPointBillingBinding.description;
            this.descriptionView = textView2;
            TextView textView3 = listitemPointBillingBinding.btn;
            this.buttonView = textView3;
        }

        public final TextView getButtonView() {
            return this.buttonView;
        }

        public final TextView getDescriptionView() {
            return this.descriptionView;
        }

        public final TextView getTitleView() {
            return this.titleView;
        }
    }
}
