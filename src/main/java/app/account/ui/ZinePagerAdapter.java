/*
 * Pages one ZineFragment per company-link tab from MenuData, each titled with its tab's title.
 * Fragments are built on first request through a cache keyed by position. Each fragment gets its
 * tab key as "zine_category", and the page at defaultPosition also gets a "defaultPage" flag.
 */
package app.account.ui;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melrero.dr.wallet.ui.fragment.ScrollableProvider;
import com.melrero.dr.wallet.ui.fragment.ZineFragment;
import com.melrero.dr.wallet.util.LazyCache;
import com.melrero.dr.wallet.util.MenuData;

import java.util.List;

public class ZinePagerAdapter extends FragmentStatePagerAdapter implements ScrollableProvider {
   List<MenuData.MenuItem> tabs;
   /**
    * Caches by position so createPage and getItem hand back the same fragment instance.
    */
   private LazyCache<Integer, ZineFragment> fragmentCache = new LazyCache<>(
         new LazyCache.Loader<Integer, ZineFragment>() {
            @Override public ZineFragment get(Integer position) {
               ZineFragment fragment = new ZineFragment();
               Bundle args = new Bundle();
               args.putString("zine_category", tabs.get(position).key);
               // defaultPosition is read only when a fragment is loaded. The constructor has
               // assigned it by then, even though the field itself is declared after this
               // initializer.
               if (position == defaultPosition) {
                  args.putBoolean("defaultPage", true);
               }
               fragment.setArguments(args);
               return fragment;
            }
         }
   );
   private int defaultPosition;

   public ZinePagerAdapter(FragmentManager fm, int defaultPosition) {
      super(fm);
      // tabs must be set before getCount, getPageTitle or any fragment load reads it.
      tabs = MenuData.getCompanyLinks();
      this.defaultPosition = defaultPosition;
   }

   @Override public Refreshable createPage(int position, ViewGroup container) {
      return fragmentCache.getOrLoad(position);
   }

   @Override public int getCount() {
      return tabs.size();
   }

   @Override
   public Fragment getItem(int position) {
      return fragmentCache.getOrLoad(position);
   }

   @Override
   public java.lang.CharSequence getPageTitle(int position) {
      return tabs.get(position).title;
   }
}
