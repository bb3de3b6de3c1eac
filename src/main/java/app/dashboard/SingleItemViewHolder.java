/*
 * Base for cards built on the shared single-item LinearLayout and filled at bind time through the
 * stored inflater; binding skips the delay polling.
 */
package app.dashboard;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melrero.dr.wallet.R;

public abstract class SingleItemViewHolder<D> extends CardViewHolder<D> {
    public LayoutInflater inflater;
    /**
     * Initialised after the superclass constructor returns, reading rootView as it stands then.
     */
    public LinearLayout container = (LinearLayout) rootView;


    public SingleItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.card_single_item, parent, false));
        this.inflater = inflater;
    }

    @Override
    public void bindDelayed(D data) {
        bindData(data);
    }
}
