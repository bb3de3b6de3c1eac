/*
 * Static menu definitions as title/key pairs: expense categories and link sections, each held in a
 * fixed list built in insertion order.
 */
package com.melrero.dr.wallet.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MenuData {

    /**
     * Serializable, so items can be written with Java serialization.
     */
    static public class MenuItem implements Serializable {

        public String title;
        public String key;

        public MenuItem(String title, String key) {
            this.title = title;
            this.key = key;
        }

    }

    /**
     * Double-brace initialisation creates an anonymous ArrayList subclass filled with 17 entries
     * when the class loads.
     */
    static public final ArrayList<MenuItem> expenseCategories = new ArrayList<MenuItem>() {{
        add(new MenuItem("食費", "syokuhi"));
        add(new MenuItem("嗜好品", "sikou-hin"));
        add(new MenuItem("外食費", "gaisyoku-hi"));
        add(new MenuItem("住居", "jyukyo"));
        add(new MenuItem("家具・家電", "kagu-kaden"));
        add(new MenuItem("日用雑貨", "nitiyou-zakka"));
        add(new MenuItem("光熱費", "kounetsu-hi"));
        add(new MenuItem("衣服", "ihuku"));
        add(new MenuItem("医療", "iryou"));
        add(new MenuItem("美容衛生", "biyou-eisei"));
        add(new MenuItem("教育", "kyouiku"));
        add(new MenuItem("節約術", "setsuyaku"));
        add(new MenuItem("娯楽", "goraku"));
        add(new MenuItem("交際", "kousai"));
        add(new MenuItem("交通・通信", "koutsu"));
        add(new MenuItem("保険", "hoken"));
        add(new MenuItem("税金", "zeikin"));
    }};

    /**
     * Ten entries; the first is the only one with a null key, so code reading keys must handle
     * null. The key "setsuyaku" also appears in expenseCategories.
     */
    static public final ArrayList<MenuItem> companyLinks = new ArrayList<MenuItem>() {{
        add(new MenuItem("全記事", null));
        add(new MenuItem("節約術", "setsuyaku"));
        add(new MenuItem("公式ガイド", "dr-wallet"));
        add(new MenuItem("お金コラム", "money-column"));
        add(new MenuItem("お得サービス", "otoku-service"));
        add(new MenuItem("お得ニュース", "setsuyaku-news"));
        add(new MenuItem("家計簿", "kakeibo"));
        add(new MenuItem("世界", "sekaiichi"));
        add(new MenuItem("金運アップ", "kinnunn-up"));
        add(new MenuItem("時短テク", "zitan-tech"));
    }};

    public static List<MenuItem> getCompanyLinks() {
        // Returns the shared list itself; final fixes only the reference, so a caller that changes
        // the list changes it for every other user.
        return  companyLinks;
    }
}
