/*
 * Turns the store field of receipt input into a mobile-order shop picker. Tapping storeText opens
 * MobileOrderShopPickerDialog on the host activity, and a picked shop is passed to the
 * ShopEditListener, which also supplies the field's initial name.
 */
package com.melrero.dr.wallet.ui.fragment;

import app.dialog.MobileOrderShopPickerDialog;
import edit.ShopEditListener;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.melrero.dr.wallet.api.model.ShopNode;

public final class MobileOrderInputFragment extends ReceiptInputFragment {

    public static final void showShopPicker(
            MobileOrderInputFragment fragment,
            final ShopEditListener listner,
            View it) {
        MobileOrderShopPickerDialog.Factory picker = MobileOrderShopPickerDialog.Companion;
        // requireActivity throws IllegalStateException if the fragment is not attached when the
        // picker is opened.
        FragmentActivity requireActivity =
                fragment.requireActivity();
        picker.show(requireActivity,
                new MobileOrderShopPickerDialog.OnMobileOrderSetListener() {
                    @Override
                    public void onShopPicked(ShopNode.Shop item_) {
                        // With no listener, a picked shop is dropped.
                        if (listner != null) {
                            listner.setShop(item_);
                        }
                    }
                });
    }

    @Override
    public void setUpShopNameEditor(final ShopEditListener listner) {
        // With no listener, the field text is cleared.
        storeText.setText(listner!= null
                ? listner.getName()
                : null);
        // The click lambda captures this fragment and the listener so the static picker method can
        // reach both.
        MobileOrderInputFragment fragment = this;
        storeText.setOnClickListener(
                view -> showShopPicker(
                        fragment,
                        listner,
                        view));
    }

}
