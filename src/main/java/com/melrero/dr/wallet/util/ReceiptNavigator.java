/*
 * Opens the search screen with a text query made from an optional category name followed by an ISO
 * date-range string, plus an expense flag taken from the caller or the category.
 */
package com.melrero.dr.wallet.util;

import android.content.Context;
import android.content.Intent;

import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.ui.activity.SearchActivity;

public class ReceiptNavigator {
    public static void startSearchForCategory(Context context, DateRange dr, Category category) {
        String searchQuery = null;
        // A negative category id leaves out the name, so only the date range is searched.
        if (category.getId() >= 0) {
            searchQuery = category.getName();
        }
        startSearch(context, dr, searchQuery, category.isExpense());
    }

    public static void startSearch(Context context, DateRange dr, String searchQuery, boolean isExpense) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("is_expense", isExpense);
        // For example, "Food" gives "Food " followed by dr.toIsoString(). A null searchQuery still
        // leaves the leading space before the range.
        String query = "";
        if (searchQuery != null) {
            query += searchQuery;
        }
        query += " " + dr.toIsoString();
        intent.putExtra("query", query);
        context.startActivity(intent);
    }
}
