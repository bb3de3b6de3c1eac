/*
 * Ranks up to five shops by expense activity within the card's date range, once by the number of
 * distinct receipts and once by the summed amount, and shows the two rankings side by side.
 * loadData runs two grouped queries with the same joins and filters and turns each row into a
 * ShopRankingItem holding the shop name and display text. bindData rebuilds both lists from
 * scratch, inflating one numbered, colored row per rank through createRankingRow, and every row
 * opens a receipt search for that shop.
 */
package app.dashboard;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.db.QueryBuilder;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Transaction;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.ReceiptNavigator;
import com.melrero.dr.wallet.util.StringUtil;
import com.j256.ormlite.field.DataType;

import java.util.ArrayList;
import java.util.List;

public class ShopRankingCardAdapter extends Section {
    @Override
    public CardViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new ShopRankingViewHolder(inflater.inflate(R.layout.card_dashboard_shop_ranking, parent, false), inflater);
    }

    public class ShopRankingViewHolder extends CardViewHolder<Pair<List<ShopRankingItem>, List<ShopRankingItem>>> {
        public LayoutInflater inflater;
        public LinearLayout countList;
        public LinearLayout costList;
        /**
         * There are five colors, one per rank. This matches limit(5) in both queries, so
         * orderIndex stays within 0 to 4.
         */
        public final int[] shopColors = new int[]{R.color.categoryFood, R.color.categoryWellness, R.color.categoryServices, R.color.categoryUtilities, R.color.categoryEntertainment};

        @Override
        public Pair<List<ShopRankingItem>, List<ShopRankingItem>> loadData(DateRange dateRange) {
            List<ShopRankingItem> frequent = new ArrayList<>();
            List<ShopRankingItem> cost = new ArrayList<>();
            // Both queries drop deleted and summary-excluded transactions, keep expenses only,
            // restrict transacted_at to the range and group by shop_id, so they return the same
            // number of rows, at most five.
            QueryBuilder query = new QueryBuilder(Transaction.class)
                    .joinReceipts()
                    .innerJoin("shops", "transactions.shop_id", "shops.id")
                    .joinCategories()
                    .addColumn("shops.name", DataType.STRING)
                    .selectRaw("count(DISTINCT receipt_id) as receipt_count")
                    .whereBoolean("transactions.is_deleted", false)
                    .whereBool("is_excluded_from_summary", false)
                    .whereBool("is_expense", true)
                    .whereDateRange(dateRange, "transacted_at")
                    .groupBy("shop_id")
                    .orderBy("receipt_count DESC")
                    .limit(5);
            for (Object[] pair : query.queryAll("ShopRanking:Frequent")) {
                // Column 0 is the shop name and column 1 the receipt count, shown with the 回
                // suffix; for example, 3 becomes 3回.
                frequent.add(new ShopRankingItem((String) pair[0], pair[1] + "回"));
            }
            query = new QueryBuilder(Transaction.class)
                    .joinReceipts()
                    .joinCategories()
                    .innerJoin("shops", "transactions.shop_id", "shops.id")
                    .addColumn("shops.name", DataType.STRING)
                    .selectRaw("sum(transactions.amount) as shop_sum")
                    .whereBoolean("transactions.is_deleted", false)
                    .whereBool("is_excluded_from_summary", false)
                    .whereBool("is_expense", true)
                    .whereDateRange(dateRange, "transacted_at")
                    .groupBy("shop_id")
                    .orderBy("shop_sum DESC")
                    .limit(5);
            for (Object[] pair : query.queryAll("ShopRanking:Cost")) {
                // The sum column is cast to int before yen formatting, so the query must return it
                // as an Integer.
                cost.add(new ShopRankingItem((String) pair[0], StringUtil.formatYen((int) pair[1])));
            }
            return Pair.create(frequent, cost);
        }

        public final View createRankingRow(final ShopRankingItem item, int orderIndex) {
            // The row is inflated with a null root so that addView in bindData can attach it
            // later.
            View view = inflater.inflate(R.layout.item_shop_ranking_record, null);
            TextView text = view.findViewById(R.id.text);
            // orderIndex is zero-based, so index 0 is labeled 1.
            text.setText((1 + orderIndex) + ". " + item.shopName);
            text = view.findViewById(R.id.count);
            text.setText(item.amountText);
            text.setTextColor(context.getResources().getColor(shopColors[orderIndex]));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The card's range is read when the row is tapped, not when it is created.
                    ReceiptNavigator.startSearch(context, ShopRankingViewHolder.this.item, item.shopName, true);
                }
            });
            return view;
        }

        @Override
        public void bindData(Pair<List<ShopRankingItem>, List<ShopRankingItem>> pair) {
            // Clearing both lists first keeps a rebind from appending a second set of rows.
            countList.removeAllViews();
            costList.removeAllViews();
            // The loop runs by the count list's size and indexes the cost list with the same i, so
            // it relies on both queries returning the same number of rows.
            for (int i = 0; i < pair.first.size(); i++) {
                ShopRankingItem count = pair.first.get(i);
                ShopRankingItem cost = pair.second.get(i);
                countList.addView(createRankingRow(count, i));
                costList.addView(createRankingRow(cost, i));
            }
        }

        public ShopRankingViewHolder(View view, LayoutInflater inflater) {
            super(view);
            this.inflater = inflater;
            countList = view.findViewById(R.id.summary_for_count);
            costList = view.findViewById(R.id.summary_for_cost);
        }
    }

    public static class ShopRankingItem {
        public String shopName;
        public String amountText;

        public ShopRankingItem(String shopName, String amountText) {
            this.shopName = shopName;
            this.amountText = amountText;
        }
    }
}
