/*
 * Models a tag as a category and a name, with wrapper classes that hold either one tag or a list
 * of tags.
 */
package com.melrero.dr.wallet.api.model;

import java.util.List;

public class Tag {

    public String category;
    public String name;

    public Tag(String category, String name) {
        this.category = category;
        this.name = name;
    }

    public static class SingleTagRequest {
        public Tag tag;
    }

    public static class TagListRequest {
        public TagListRequest(List<Tag> tags) {
            this.tags = tags;
        }

        public List<Tag> tags;
    }

}
