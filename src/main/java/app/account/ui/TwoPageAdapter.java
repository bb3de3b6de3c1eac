/*
 * Pages exactly two prebuilt views, titled balance and history. Each view is added to the
 * container when its position is instantiated. The page object is the view itself, which is why
 * isViewFromObject compares by identity.
 */
package app.account.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.melrero.dr.wallet.R;

public class TwoPageAdapter extends PagerAdapter {
	public View firstPage;
	public View secondPage;
	public Context context;

	public TwoPageAdapter(Context context, View firstPage, View secondPage) {
		this.context = context;
		this.firstPage = firstPage;
		this.secondPage = secondPage;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return position == 0 ? this.context.getString(R.string.page_title_balance) : this.context.getString(R.string.page_title_history);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Every position other than 0 maps to the second view.
		if (position == 0) {
			container.addView(this.firstPage);
			return this.firstPage;
		} else {
			container.addView(this.secondPage);
			return this.secondPage;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
