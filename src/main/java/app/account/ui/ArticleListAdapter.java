/*
 * Shows a paged list of articles for one search query, with a loading row that is always last.
 * Binding an article row near the end calls loadMore, which fetches the next page in an AsyncTask
 * through a static cache keyed first by query and then by page number. onPostExecute appends the
 * page through addItems, advances page and clears loading. A null result or a page that is not
 * exactly five items sets endReached, so no further requests start. Tapping an article opens
 * WebViewActivity with its link and title.
 */
package app.account.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.model.RssItem;
import com.melrero.dr.wallet.ui.activity.WebViewActivity;
import com.melrero.dr.wallet.util.Analytics;
import com.melrero.dr.wallet.util.LazyCache;
import com.melrero.dr.wallet.util.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class ArticleListAdapter extends RecyclerView.Adapter<ArticleListAdapter.ArticleViewHolder> {
   /**
    * The outer cache maps a query to an inner cache, and the inner cache maps a page number to
    * that page's items. Being static, it is shared by every adapter instance.
    */
   private static final LazyCache<String, LazyCache<Integer, List<RssItem>>> articleCache = new LazyCache<>(
         new LazyCache.Loader<String, LazyCache<Integer, List<RssItem>>>() {
            @Override public LazyCache<Integer, List<RssItem>> get(final String query) {
               return new LazyCache<>(new LazyCache.Loader<Integer, List<RssItem>>() {
                  @Override public List<RssItem> get(Integer page) {
                     try {
                        // The 5 here matches the full-page size that onPostExecute checks to
                        // decide whether more pages follow.
                        return DrWalletApi.getZineService().getArticlesSync(1, page, 5, query, 1).channel.item;
                     } catch (RetrofitError | NullPointerException e) {
                        // A Retrofit failure, or a response with no channel, returns null, and
                        // loadMore treats null as the end of the list.
                        return null;
                     }
                  }
               });
            }
         }
   );

   private Context context;
   private LayoutInflater inflater;
   private String query;
   /**
    * This is the next page to request; it starts at 1 and moves on only after a page has been
    * appended.
    */
   private int page = 1;
   /**
    * loading stops a second request from starting while one is pending, and endReached stops every
    * later request.
    */
   private boolean loading = false, endReached = false;
   private List<RssItem> items = new ArrayList<>();
   /**
    * Holds the most recently inflated loading row, so loadMore can show it during a request and
    * hide it afterwards.
    */
   private View loadingView;

   public ArticleListAdapter(Context context, String query) {
      this.context = context;
      this.query = query;
      this.inflater = LayoutInflater.from(context);
   }

   /**
    * The new articles go in before the loading row, which stays last. The first page is a full
    * change, so the list shows it from its top rather than keeping the loading row in view.
    */
   protected void addItems(List<RssItem> data) {
      int tempNowSize = items.size();
      items.addAll(data);
      if (tempNowSize == 0) {
         this.notifyDataSetChanged();
      } else {
         this.notifyItemRangeInserted(tempNowSize, data.size());
      }
   }

   /**
    * The last position is always the loading row (type 0) and every other position is an article
    * (type 1). With 3 articles the count is 4, so position 3 is the loading row.
    */
   @Override public int getItemViewType(int position) {
      if (position == getItemCount() - 1) {
         return 0;
      } else {
         return 1;
      }
   }

   @Override public ArticleViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      View view;
      if (viewType == 0) {
         view = this.inflater.inflate(R.layout.row_article_loading, viewGroup, false);
         loadingView = view;
         return new ArticleViewHolder(view);
      } else {
         view = this.inflater.inflate(R.layout.row_article, viewGroup, false);
         return new ArticleViewHolder(view);
      }
   }

   @Override public void onBindViewHolder(ArticleViewHolder holder, int position) {
      if (getItemViewType(position) == 1) {
         final RssItem article = items.get(position);
         holder.titleView.setText(article.title);

         holder.thumbnail.setImageResource(R.color.image_placeholder);
         // An article without img or attributes keeps the placeholder.
         if (article.img != null && article.img.attributes != null) {
            com.bumptech.glide.Glide.with(context).load(article.img.attributes.src)
                  .into(holder.thumbnail);
         }

         // Prefetches near the end. With 10 articles the count is 11, so binding positions 7
         // through 9 calls loadMore, and loadMore's own guard drops the repeat calls.
         if (position > getItemCount() - 5) {
            this.loadMore();
         }

         holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
               Intent intent = new Intent(context, WebViewActivity.class);
               intent.putExtra("url", article.link + "#primary");
               intent.putExtra("title", article.title);
               context.startActivity(intent);
               Analytics.trackLog("NAVI閲覧");
            }
         });
      }
   }

   @Override public int getItemCount() {
      // Adds one for the trailing loading row, so an empty list still reports a count of 1.
      return items.size() + 1;
   }

   public void loadMore() {
      if (loading || endReached) {
         return;
      }

      this.loading = true;
      if (this.loadingView != null) {
         this.loadingView.setVisibility(View.VISIBLE);
      }

      TaskExecutor.executeSafely(new AsyncTask<Object, Object, List<RssItem>>() {
         @Override protected List<RssItem> doInBackground(Object... params) {
            // Runs off the main thread and reads query and page when the task runs, not when it
            // was queued.
            return articleCache.getOrLoad(query).getOrLoad(page);
         }

         @Override protected void onPostExecute(List<RssItem> newArticles) {
            if (loadingView != null) {
               loadingView.setVisibility(View.INVISIBLE);
            }
            // On null the method returns before loading is cleared or page is advanced, so nothing
            // is appended.
            if (newArticles == null) {
               markEndReached();
               return;
            }
            // Any size other than five marks the last page. For example, 3 items are still
            // appended below, but no later request starts.
            if (newArticles.size() != 5) {
               endReached = true;
            }
            addItems(newArticles);
            ArticleListAdapter.this.page += 1;
            ArticleListAdapter.this.loading = false;
         }

         private void markEndReached() {
            endReached = true;
         }
      });
   }

   public static class ArticleViewHolder extends RecyclerView.ViewHolder {
      public ImageView thumbnail;
      public TextView titleView;

      public ArticleViewHolder(View itemView) {
         super(itemView);

         thumbnail = (ImageView) itemView.findViewById(R.id.football);
         titleView = (TextView) itemView.findViewById(R.id.title);
      }
   }
}
