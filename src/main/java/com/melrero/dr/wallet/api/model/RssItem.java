/*
 * Feed items reached through RssDocument, then channel, then its item list. Each image keeps its
 * src under a key literally named @attributes, which the annotation maps to the attributes field.
 */
package com.melrero.dr.wallet.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RssItem {
    public String title;
    public String link;
    public RssImage img;

    public static class RssDocument {
        public RssChannel channel;
    }

    public static class RssChannel {
        public List<RssItem> item;

    }

    public static class RssImage {
        @SerializedName(value="@attributes")
        public RssImageAttributes attributes;

        public static class RssImageAttributes {
            public String src;
        }
    }

}
