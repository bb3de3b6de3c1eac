/*
 * Shows a card with up to three of the latest articles fetched from the article feed service. A
 * cache held by each view holder keeps the fetched list for ten minutes, so loadData hits the
 * network only when the cached list has expired. bindData fills existing rows with each article's
 * title and image and makes them open the article in a web view, while the show-all link opens the
 * article list screen. An empty feed hides the card, and a failed fetch leaves the card as it was.
 */
package app.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.async.Supplier;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.model.RssItem;
import com.melrero.dr.wallet.ui.activity.WebViewActivity;
import com.melrero.dr.wallet.ui.activity.ZineActivity;
import com.melrero.dr.wallet.util.Analytics;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.ExpiringCache;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.List;

import retrofit.RetrofitError;

/**
 * 記事リストのセクション
 */
public class ArticleSection extends Section {
    @Override
    public CardViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new ArticleViewHolder(inflater.inflate(R.layout.card_widget_this_month_articles, parent, false));
    }

    public class ArticleViewHolder extends CardViewHolder<List<RssItem>> {
        public LinearLayout articleContainer;

        /**
         * The supplier turns a network error, or a feed without a channel or item list, into null.
         * The expiry is DateUtils.MINUTE_IN_MILLIS * 10 = 600000 ms.
         */
        public ExpiringCache<List<RssItem>> articleCache = new ExpiringCache<>(new Supplier<List<RssItem>>() {
            @Override
            public List<RssItem> get() {
                RssItem.RssDocument feed;
                try {
                    feed = DrWalletApi.getZineService().getArticlesSync(1, 0, 3, null, 1);
                } catch (RetrofitError e) {
                    e.printStackTrace();
                    return null;
                }
                try {
                    return feed.channel.item;
                } catch (NullPointerException e) {
                    // channel や item が無い場合は null を返す
                }
                return null;
            }
        }, DateUtils.MINUTE_IN_MILLIS * 10);

        public ArticleViewHolder(View itemView) {
            super(itemView);
            articleContainer = (LinearLayout) itemView.findViewById(R.id.container);

            itemView.findViewById(R.id.showAll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, ZineActivity.class));
                }
            });
        }

        @Override
        public List<RssItem> loadData(DateRange thisDateRange) {
            return articleCache.get();
        }

        @Override
        public void bindData(List<RssItem> items) {
            // The && binds tighter than ||, so binding is skipped when there is no list or when
            // the context is an Activity that is finishing.
            if (items == null || context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }

            if (items.size() == 0) {
                itemView.setVisibility(View.GONE);
                return;
            }

            itemView.setVisibility(View.VISIBLE);

            //記事リスト表示
            int childCount = Math.min(3, items.size());
            RequestManager requestManager = Glide.with(context);
            for (int i = 0; i < childCount; i++) {
                View articleChild = articleContainer.getChildAt(i);
                RssItem item = items.get(i);
                ((TextView) articleChild.findViewById(R.id.articleTitle)).setText(item.title);
                // An item without img or attributes is shown without an image.
                if (item.img != null && item.img.attributes != null) {
                    requestManager.load(item.img.attributes.src).centerCrop()
                            .into((ImageView) articleChild.findViewById(R.id.articleImg));
                }
                articleChild
                        .setOnClickListener(createLinkClickListener(item));
            }

        }

        public final View.OnClickListener createLinkClickListener(final RssItem article) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    // The link gets a "#primary" fragment appended before it is opened, and the
                    // article title is passed along for the web view.
                    intent.putExtra("url", article.link + "#primary");
                    intent.putExtra("title", article.title);
                    context.startActivity(intent);
                    Analytics.trackLog("NAVI閲覧");
                }
            };
        }
    }
}
