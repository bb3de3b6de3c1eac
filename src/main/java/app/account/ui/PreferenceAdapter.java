/*
 * Renders a settings list from a caller-supplied list of PreferenceItem. Every row uses one layout
 * holding a title, an optional subtitle, a value text and a checkbox. Each item's view type picks
 * which of those parts are shown, and dividers become thin coloured bars. For a trial UserSession,
 * the four mail and notification options are drawn disabled and unchecked. Clicks on a row or on
 * its checkbox both go to the same PreferenceListener callback with the item's type and position.
 */
package app.account.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.UserSession;

import java.util.ArrayList;

import callback.PreferenceListener;
import androidx.core.content.ContextCompat;
import com.melrero.dr.wallet.databinding.ListitemPreferenceBinding;
import app.receipt.PreferenceItem;

public final class PreferenceAdapter extends RecyclerView.Adapter<PreferenceAdapter.PreferenceViewHolder> {
    public static final Companion COMPANION = new Companion();
    /**
     * Passed straight to RecyclerView.LayoutParams, which takes pixels, so a divider is 32 px tall
     * on every screen density.
     */
    public static final int DIVIDER_HEIGHT;
    public final Context context;
    public final LayoutInflater inflater;

    public final PreferenceListener listener;
    /**
     * The caller's list is held by reference; getItemCount and binding read it on each call, so
     * changes show only after the adapter is notified.
     */
    public final ArrayList<PreferenceItem> preferences;

    public static final class Companion {
        public Companion() {
        }
    }

    public static final class PreferenceViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView descriptionView;
        public final TextView textView;
        public final CheckBox checkBox;

        public PreferenceViewHolder(ListitemPreferenceBinding listitemPreferenceBinding) {
            super(listitemPreferenceBinding.getRoot());
            TextView textView = listitemPreferenceBinding.title;
            this.titleView = textView;
            TextView textView2 = listitemPreferenceBinding.description;
            this.descriptionView = textView2;
            TextView textView3 = listitemPreferenceBinding.text;
            this.textView = textView3;
            CheckBox checkBox = listitemPreferenceBinding.check;
            this.checkBox = checkBox;
        }

        public final CheckBox getCheckBox() {
            return this.checkBox;
        }

        public final TextView getDescriptionView() {
            return this.descriptionView;
        }

        public final TextView getTextView() {
            return this.textView;
        }

        public final TextView getTitleView() {
            return this.titleView;
        }
    }

    static {
        DIVIDER_HEIGHT = 32;
    }

    public PreferenceAdapter(Context context, PreferenceListener preferenceListener, ArrayList<PreferenceItem> arrayList) {
        this.context = context;
        LayoutInflater layoutInflaterFrom = LayoutInflater.from(context);
        inflater = layoutInflaterFrom;
        this.listener = preferenceListener;
        this.preferences = arrayList;
    }

    // Options that are disabled for trial users
    public final boolean isMailOption(PreferenceItem.PreferenceType preferenceType) {
        // Any other type returns false, and binding then skips the trial block for it.
        switch (preferenceType) {
            case RECEIVE_UPDATES_MAIL:
            case RECEIVE_YESTERDAY_MAIL:
            case RECEIVE_PAYMENT_NOTICE:
            case RECEIVE_WITHDRAW_NOTIFICATION:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder preferenceViewHolder, final int position) {
        preferenceViewHolder.getTitleView().setText(preferences.get(position).getTitle());

        // A null subtitle hides the description with GONE so it takes no space; an empty string is
        // not null and still shows it.
        if (preferences.get(position).getSubtitle() != null) {
            preferenceViewHolder.getDescriptionView().setText(preferences.get(position).getSubtitle());
            preferenceViewHolder.getDescriptionView().setVisibility(View.VISIBLE);
        } else {
            preferenceViewHolder.getDescriptionView().setVisibility(View.GONE);
        }

        UserSession userSession = UserSession.getCurrent();
        PreferenceItem.PreferenceType preferenceType = preferences.get(position).getPreferenceType();

        // Only trial sessions enter this block. The row, its value text and the checkbox are
        // disabled, the text takes the text_disabled colour, and the checkbox is cleared.
        if (userSession.isTrial() && isMailOption(preferenceType)) {
            preferenceViewHolder.itemView.setEnabled(false);
            preferenceViewHolder.getTextView().setEnabled(false);
            preferenceViewHolder.getTextView().setTextColor(ContextCompat.getColorStateList(context, R.color.text_disabled));
            preferenceViewHolder.getCheckBox().setChecked(false);
            preferenceViewHolder.getCheckBox().setEnabled(false);
        }

        // NORMAL shows only the title and subtitle, and WITH_TEXT adds the item's value text.
        // WITH_CHECKBOX adds the checkbox with the item's checked state. DIVIDER hides every child
        // and turns the row into a full-width coloured bar.
        switch (preferences.get(position).getViewType()) {
            case NORMAL:
                preferenceViewHolder.getTextView().setVisibility(View.GONE);
                preferenceViewHolder.getCheckBox().setVisibility(View.GONE);
                break;
            case WITH_TEXT:
                preferenceViewHolder.getTextView().setVisibility(View.VISIBLE);
                preferenceViewHolder.getCheckBox().setVisibility(View.GONE);
                preferenceViewHolder.getTextView().setText(preferences.get(position).getValue());
                break;
            case WITH_CHECKBOX:
                preferenceViewHolder.getTextView().setVisibility(View.GONE);
                preferenceViewHolder.getCheckBox().setVisibility(View.VISIBLE);
                CheckBox checkBox = preferenceViewHolder.getCheckBox();
                Boolean checked = preferences.get(position).getChecked();
                // A null checked value counts as unchecked.
                checkBox.setChecked(checked != null ? checked.booleanValue() : false);
                break;
            case DIVIDER:
                preferenceViewHolder.getTitleView().setVisibility(View.GONE);
                preferenceViewHolder.getDescriptionView().setVisibility(View.GONE);
                preferenceViewHolder.getTextView().setVisibility(View.GONE);
                preferenceViewHolder.getCheckBox().setVisibility(View.GONE);
                preferenceViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.preference_divider));
                // -1 is MATCH_PARENT, so the divider spans the list width at DIVIDER_HEIGHT pixels
                // tall.
                preferenceViewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(-1, DIVIDER_HEIGHT));
                break;
        }

        // The listener gets the clicked view, which is what tells a row click from a checkbox
        // click, since both pass the same type and position.
        preferenceViewHolder.itemView.setOnClickListener(view -> {
            PreferenceListener preferenceListener = listener;
            preferenceListener.onPreferenceClicked(view, preferences.get(position).getPreferenceType(), position);
        });
        preferenceViewHolder.getCheckBox().setOnClickListener(view -> {
            PreferenceListener preferenceListener = listener;
            preferenceListener.onPreferenceClicked(view, preferences.get(position).getPreferenceType(), position);
        });
    }

    @Override
    public PreferenceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is not used here: every type inflates the same layout, and onBindViewHolder
        // shows or hides its parts.
        ListitemPreferenceBinding inflate = ListitemPreferenceBinding.inflate(inflater, viewGroup, false);
        return new PreferenceViewHolder(inflate);
    }

    @Override
    public int getItemCount() {
        return preferences.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the enum ordinal keeps each view type in its own RecyclerView pool, so a
        // holder resized and recoloured as a divider is reused only for another divider.
        return preferences.get(position).getViewType().ordinal();
    }
}
