/*
 * Supplies one AccountDetailFragment per entry in accounts, created lazily in fragmentCache by
 * position; getItem and createPage return the same cached instance. setAccounts replaces the list
 * and the default page and empties the cache. Because getItemPosition always returns
 * POSITION_NONE, the pager then rebuilds every page. A null entry gets a fixed title and a page
 * with no account_id argument.
 */
package app.account.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.ui.fragment.AccountDetailFragment;
import com.melrero.dr.wallet.ui.fragment.ScrollableProvider;
import com.melrero.dr.wallet.util.LazyCache;

import java.util.Collections;
import java.util.List;

public class AccountPagerAdapter extends FragmentStatePagerAdapter implements ScrollableProvider {

	public List<Account> accounts = Collections.emptyList();
	public Context context;
	public int defaultPosition;
	
	public LazyCache<Integer, AccountDetailFragment> fragmentCache = new LazyCache<Integer, AccountDetailFragment>(
			new LazyCache.Loader<Integer, AccountDetailFragment>() {
				@Override
				public AccountDetailFragment get(Integer key) {
					AccountDetailFragment newPage = (AccountDetailFragment)Fragment.instantiate(context, AccountDetailFragment.class.getName());
					Bundle bundle = new Bundle();
					if(accounts.get(key) != null) {
						bundle.putInt("account_id", accounts.get(key).getId());
					}
					// Only the page at defaultPosition is flagged, so the flag follows
					// setAccounts.
					if(key == defaultPosition) {
						bundle.putBoolean("defaultPage", true);
					}
					newPage.setArguments(bundle);
					return newPage;
				}
			}
	);

	public AccountPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
	}

	@Override
	public AccountDetailFragment getItem(int position) {
		return this.fragmentCache.getOrLoad(position);
	}
	
	public void setAccounts(List<Account> accounts, int defaultPosition) {
		this.accounts = accounts;
		this.defaultPosition = defaultPosition;
		this.fragmentCache.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public Refreshable createPage(int position, ViewGroup container) {
		return this.fragmentCache.getOrLoad(position);
	}
	
	@Override
	public int getCount() {
		return this.accounts.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return this.accounts.get(position) == null ? "総資産" : this.accounts.get(position).getName();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

}
