/*
 * Lets the user pick a mobile-order shop from a server-provided tree of groups and shops.
 * onCreateDialog inflates a RecyclerView and creates its adapter. Each onResume then requests the
 * list from DrWalletApi, converts the response recursively into ShopNode groups and shops and
 * hands it to that adapter. Picking a shop passes it to the listener given at construction and
 * closes the dialog. The listener lives only in a field, so a picker rebuilt without one dismisses
 * itself in onCreate.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.ui.WalletItemAdapter;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.model.ShopNode;
import com.melrero.dr.wallet.util.Dialogs;
import com.melrero.dr.wallet.util.ToastHelper;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class MobileOrderShopPickerDialog extends DialogFragment {
    /**
     * Factory.show refuses to add a second picker while one tagged "MobileOrderPicker" is already
     * in the fragment manager.
     */
    public static final Factory Companion = new Factory(null);
    /**
     * Assigned in setupRecycler from onCreateDialog, which runs before onResume, so the response
     * callback finds it set.
     */
    public WalletItemAdapter adapter;
    public final OnMobileOrderSetListener listener;

    public MobileOrderShopPickerDialog(OnMobileOrderSetListener listener, DefaultConstructorMarker marker) {
        this(listener);
    }

    private void setupRecycler(RecyclerView recycler) {
        Context context = requireContext();
        // The adapter reports picks through this Kotlin function; it forwards to onShopSelected,
        // whose Unit return satisfies Function1.
        Function1<ShopNode.Shop, Unit> onPicked = shop -> onShopSelected(this, shop);
        recycler.setAdapter(adapter = new WalletItemAdapter(context, onPicked));
        Context layoutContext = requireContext();
        recycler.setLayoutManager(new LinearLayoutManager(layoutContext));
    }

    public static Unit onShopSelected(MobileOrderShopPickerDialog picker, ShopNode.Shop it) {
        // The listener is called first, then the dialog is dismissed.
        picker.listener.onShopPicked(it);
        picker.dismiss();
        return Unit.INSTANCE;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(requireContext(), R.layout.dialog_shop_picker, null);
        View recycler = view.findViewById(R.id.shop_list);
        setupRecycler((RecyclerView) recycler);
        AlertDialog dialog = Dialogs.createBuilder(requireContext()).setNegativeButton(R.string.cancel, null).setView(view).create();
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is fetched again on every resume. A null or empty response is treated like a
        // failure: toast, then dismiss, which may come after the app has gone to the background.
        DrWalletApi.getService().getMobileOrderShops(new Callback<ShopNode.Response>() {
            @Override
            public void success(ShopNode.Response shopListResponse, Response response) {
                // For a non-null, non-empty response, top-level items with a null name are dropped
                // and the rest are converted and set on the adapter, and the dialog stays open.
                if (shopListResponse != null && !shopListResponse.getMobileOrderShops().isEmpty()) {
                    WalletItemAdapter walletItemAdapter = adapter;
                    ArrayList<ShopNode> list = new ArrayList<>();
                    for (ShopNode.Response.ItemJson shopItem : shopListResponse.getMobileOrderShops()) {
                        ShopNode shopNode = toShopModel(shopItem);
                        if (shopNode != null) {
                            list.add(shopNode);
                        }
                    }
                    walletItemAdapter.setItems(list);
                    return;
                }
                ToastHelper.showToast("店名リストの取得に失敗しました。");
                dismissAllowingStateLoss();
            }

            @Override
            public void failure(RetrofitError error) {
                ToastHelper.showToast("店名リストの取得に失敗しました。");
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * A null name returns null, which every caller skips, dropping that item and everything below
     * it. A non-null shops list makes a Group, even an empty one; otherwise the item becomes a
     * Shop. Example: shops [nameless, "A" with no shops] gives a Group holding only Shop "A".
     */
    public final ShopNode toShopModel(ShopNode.Response.ItemJson shopItem) {
        if (shopItem.getName() == null) {
            return null;
        }
        if (shopItem.getShops() != null) {
            int id = shopItem.getId();
            String name = shopItem.getName();
            ArrayList<ShopNode> list = new ArrayList<>();
            for (ShopNode.Response.ItemJson child : shopItem.getShops()) {
                ShopNode shopNode = toShopModel(child);
                if (shopNode != null) {
                    list.add(shopNode);
                }
            }
            return new ShopNode.Group(id, name, list);
        }
        return new ShopNode.Shop(shopItem.getId(), shopItem.getName());
    }

    public MobileOrderShopPickerDialog(OnMobileOrderSetListener listener) {
        this.listener = listener;
    }

    /**
     * Used by the system to rebuild the dialog. The listener is not kept across that, so the
     * rebuilt picker closes itself and the shop field opens a new one.
     */
    public MobileOrderShopPickerDialog() {
        this(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no listener a pick could not be reported, so the picker closes at once.
        if (listener == null) {
            dismiss();
        }
    }

    public static final class Factory {

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        public final void show(FragmentActivity activity, OnMobileOrderSetListener onMobileOrderSetListener) {
            // Returns quietly when the tag is already present, so repeated taps open one picker.
            if (activity.getSupportFragmentManager().findFragmentByTag("MobileOrderPicker") != null) {
                return;
            }
            new MobileOrderShopPickerDialog(onMobileOrderSetListener, null).show(activity.getSupportFragmentManager(), "MobileOrderPicker");
        }

        public Factory() {
        }
    }

    /**
     * モバイルオーダー店舗選択時イベントリスナ
     */
    public interface OnMobileOrderSetListener {

        /**
         * Receives only leaf Shop entries, never a Group, and is called before the dialog is
         * dismissed.
         */
        void onShopPicked(ShopNode.Shop shop);
    }
}
