/*
 * Handles the result of the point-consumption call started by PointBillingAdapter. On success it
 * toasts a confirmation, calls ClearableRegistry.clearAll() and posts a CategoryChangedEvent on
 * the default EventBus. On failure it shows the server's message when the error body carries one,
 * and otherwise hands the error to ErrorHandler.
 */
package app.account.ui;

import androidx.fragment.app.FragmentActivity;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.util.ClearableRegistry;
import com.melrero.dr.wallet.util.ErrorHandler;

import de.greenrobot.event.EventBus;
import events.CategoryChangedEvent;
import com.melrero.dr.wallet.util.ToastHelper;
import retrofit.RetrofitError;
import retrofit.client.Response;
import com.melrero.dr.wallet.util.StringUtil;

public final class ConsumePointCallback extends DrWalletApi.ProgressCallback<DrWalletApi.SimpleResponse> {
    public final PointBillingAdapter adapter;

    public ConsumePointCallback(PointBillingAdapter adapter, FragmentActivity activity, String str) {
        super(activity, str, Boolean.FALSE);
        this.adapter = adapter;
    }

    @Override
    public void onError(RetrofitError retrofitError) {
        DrWalletApi.SimpleResponse bodyResponse = null;
        // The body is used only if it parsed as a SimpleResponse; a null error or a body of any
        // other type leaves bodyResponse null.
        Object body = retrofitError != null ? retrofitError.getBody() : null;
        if (body instanceof DrWalletApi.SimpleResponse) {
            bodyResponse = (DrWalletApi.SimpleResponse) body;
        }

        // Prefer the server's message; fall back to the generic error handling
        if ((bodyResponse != null ? bodyResponse.message : null) != null) {
            String message = bodyResponse != null ? bodyResponse.message : null;
            // A null or blank message falls through to ErrorHandler.showError, so the user never
            // gets an empty toast.
            if (message != null && !StringUtil.isBlank(message)) {
                ToastHelper.showToast(bodyResponse.message);
                return;
            }
        }

        ErrorHandler.showError(retrofitError);
    }

    @Override
    public void onSuccess(DrWalletApi.SimpleResponse simpleResponse, Response response) {
        ToastHelper.showResourceToast(R.string.point_consumed);
        ClearableRegistry.clearAll();
        EventBus.getDefault().post(new CategoryChangedEvent());
    }
}
