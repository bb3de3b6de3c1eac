/*
 * Maps a category guid to its super category id; CategoryList wraps a list of these.
 */
package com.melrero.dr.wallet.api.model;

import java.util.List;

public class CategoryEntry {
    public Integer category_guid;
    public Integer super_category_id;

    public static class CategoryList {
        public List<CategoryEntry> categories;
    }

}
