/*
 * Lets the user pick a category for one transaction. Tapping the selector opens
 * CategoryPickerDialog; the picked category is stored on the transaction found by the
 * "transaction_id" argument and saved, a CategoryChangedEvent is posted, and the hosting activity
 * finishes.
 */
package com.melrero.dr.wallet.ui.fragment;

import app.dialog.CategoryPickerDialog;

import callback.CategoryPickCallback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.db.model.Transaction;

import de.greenrobot.event.EventBus;
import events.CategoryChangedEvent;

public class CategorizeUnknownFragment extends BaseFragment {
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_categorize_unknown, container, false);
      view.findViewById(R.id.viewSelectCategory).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View clicked) {
            CategoryPickerDialog.show(getActivity(), true, new CategoryPickCallback() {
               @Override
               public void onCategoryPicked(Category category, boolean flag) {
                  // The picked category goes to the unknown item, "transaction_id" of the extras.
                  Transaction transaction = Transaction.find(getArguments().getInt("transaction_id"));
                  transaction.setCategory(category);
                  transaction.save();
                  // Any resumed CardFragment reloads its cards on this event.
                  EventBus.getDefault().post(new CategoryChangedEvent(category));
                  getActivity().finish();
               }
            });
         }
      });
      return view;
   }
}
