package com.melrero.dr.wallet.api.model;

import java.util.List;

public class LinkResponse extends ApiResponse {
    public List<String> links;

    /**
     * Returns the first link, or null when the list is empty.
     */
    public String getLink() {
        if (links.size() > 0)
            return links.get(0);
        return null;
    }
}
