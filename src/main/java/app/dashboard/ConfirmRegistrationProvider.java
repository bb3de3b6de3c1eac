/*
 * Dashboard section that shows a registration card only while a non-blank trial token is stored;
 * tapping the card opens the login prompt dialog. The provider inflates the layout and hands its
 * MainFragment to the holder, whose bind step reaches the fragment's activity to get the
 * FragmentManager needed to show the dialog.
 */
package app.dashboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.dialog.LoginPromptDialog;
import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.ui.fragment.MainFragment;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.PrefStore;

import kotlin.text.StringsKt;

public final class ConfirmRegistrationProvider
extends Section {
  public static final class ConfirmRegistrationViewHolder
  extends CardViewHolder<String> {
    public final View view;
    public final MainFragment fragment;

    public ConfirmRegistrationViewHolder(View view, MainFragment mainFragment) {
      super(view);
      this.view = view;
      this.fragment = mainFragment;
    }

    public static final void showRegistrationDialog(FragmentManager manager, View view) {
      LoginPromptDialog.factory.create(true).show(manager, "");
    }

    @Override
    public String loadData(DateRange dateRange) {
      // The returned string carries no data; bindData ignores it and only wires the click.
      return "ConfirmRegistrationCard";
    }

    @Override
    public void bindData(String string) {
      // Each step is null-checked, so a detached fragment, a null view from createViewHolder or a
      // missing card leaves the holder without a click listener instead of failing.
      FragmentActivity activity = this.fragment.getActivity();
      if (activity != null) {
        final FragmentManager manager = activity.getSupportFragmentManager();
        if (manager != null) {
          View view = this.view;
          if (view != null) {
            View card = (CardView)view.findViewById(R.id.registration_card);
            if (card != null) card.setOnClickListener(clicked -> showRegistrationDialog(manager, clicked));
          }
        }
      }
    }
  }

  public final MainFragment fragment;

  public ConfirmRegistrationProvider(MainFragment mainFragment) {
    this.fragment = mainFragment;
  }

  @Override
  public CardViewHolder<?> createViewHolder(LayoutInflater layoutInflater, ViewGroup view) {
    View card;
    // A null inflater yields a null item view, which bindData tolerates.
    if (layoutInflater != null) {
      card = layoutInflater.inflate(R.layout.card_confirm_registration, view, false);
    } else card = null;
    return new ConfirmRegistrationViewHolder(card, this.fragment);
  }

  @Override
  public boolean shouldShow() {
    // Example: a token made only of spaces is blank, so the card stays hidden.
    CharSequence token = PrefStore.trialToken.get();
    return !(token == null || StringsKt.isBlank(token));
  }
}
