package com.melrero.dr.wallet.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MenuData {

    /**
     * Serializable so items can be passed in intents or bundles; key is the slug matched against
     * titles.
     */
    static public class MenuItem2 implements Serializable {

        public String title;
        public String key;

        public MenuItem2(String title, String key) {
            this.title = title;
            this.key = key;
        }

    }

    /**
     * The list order is the display order. The double-brace initializer creates an anonymous
     * ArrayList subclass, and the list itself stays mutable despite final.
     */
    static public final ArrayList<MenuItem2> expenseCategories = new ArrayList<MenuItem2>() {{
        add(new MenuItem2("食費", "syokuhi"));
        add(new MenuItem2("嗜好品", "sikou-hin"));
        add(new MenuItem2("外食費", "gaisyoku-hi"));
        add(new MenuItem2("住居", "jyukyo"));
        add(new MenuItem2("家具・家電", "kagu-kaden"));
        add(new MenuItem2("日用雑貨", "nitiyou-zakka"));
        add(new MenuItem2("光熱費", "kounetsu-hi"));
        add(new MenuItem2("衣服", "ihuku"));
        add(new MenuItem2("医療", "iryou"));
        add(new MenuItem2("美容衛生", "biyou-eisei"));
        add(new MenuItem2("教育", "kyouiku"));
        add(new MenuItem2("節約術", "setsuyaku"));
        add(new MenuItem2("娯楽", "goraku"));
        add(new MenuItem2("交際", "kousai"));
        add(new MenuItem2("交通・通信", "koutsu"));
        add(new MenuItem2("保険", "hoken"));
        add(new MenuItem2("税金", "zeikin"));
    }};

    static public final ArrayList<MenuItem2> companyLinks = new ArrayList<MenuItem2>() {{
        // A null key means no category filter, so every article is shown; consumers must accept
        // null.
        add(new MenuItem2("全記事", null));
        add(new MenuItem2("節約術", "setsuyaku"));
        add(new MenuItem2("公式ガイド", "dr-wallet"));
        add(new MenuItem2("お金コラム", "money-column"));
        add(new MenuItem2("お得サービス", "otoku-service"));
        add(new MenuItem2("お得ニュース", "setsuyaku-news"));
        add(new MenuItem2("家計簿", "kakeibo"));
        add(new MenuItem2("世界", "sekaiichi"));
        add(new MenuItem2("金運アップ", "kinnunn-up"));
        add(new MenuItem2("時短テク", "zitan-tech"));
    }};

    /**
     * Returns the shared static list itself, so callers that modify it change it for everyone.
     */
    public static List<MenuItem2> getCompanyLinks() {
        return  companyLinks;
    }
}
