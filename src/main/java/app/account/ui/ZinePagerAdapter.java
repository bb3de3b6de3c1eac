package app.account.ui;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.J_2;

import com.melrero.dr.wallet.ui.fragment.ScrollableProvider;
import com.melrero.dr.wallet.ui.fragment.ZineFragment;
import com.melrero.dr.wallet.util.LazyCache;
import com.melrero.dr.wallet.util.MenuData;

import java.util.List;

/**
 * Pager of zine category tabs that builds each fragment once per position.
 */
public class ZinePagerAdapter extends androidx.fragment.app.S_2 implements ScrollableProvider {
   List<MenuData.MenuItem2> tabs;
   /**
    * Caches by position so createPage and y hand back the same fragment instance.
    */
   private LazyCache<Integer, ZineFragment> fragmentCache = new LazyCache<>(
         new LazyCache.Loader<Integer, ZineFragment>() {
            @Override public ZineFragment get(Integer position) {
               ZineFragment fragment = new ZineFragment();
               Bundle args = new Bundle();
               args.putString("zine_category", tabs.get(position).key);
               // Only the fragment at the starting tab is marked as the default page.
               if (position == defaultPosition) {
                  args.putBoolean("defaultPage", true);
               }
               fragment.setArguments(args);
               return fragment;
            }
         }
   );
   private int defaultPosition;

   public ZinePagerAdapter(J_2 fm, int defaultPosition) {
      super(fm);
      tabs = MenuData.getCompanyLinks();
      this.defaultPosition = defaultPosition;
   }

   @Override public PageHolder createPage(int position, ViewGroup container) {
      return fragmentCache.getOrLoad(position);
   }

   @Override public int h() {
      return tabs.size();
   }

   @Override
   public androidx.fragment.app.q_2 y(int position) {
      return fragmentCache.getOrLoad(position);
   }

   @Override
   public java.lang.CharSequence j(int position) {
      return tabs.get(position).title;
   }
}
