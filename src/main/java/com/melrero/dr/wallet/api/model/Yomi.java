/*
 * Pairs a string with its yomi. YomiRequest sends a list of strings with type fixed to yomi, and
 * YomiResponse holds the resulting Yomi list.
 */
package com.melrero.dr.wallet.api.model;

import java.util.List;

public class Yomi {

    public String string;
    public String yomi;

    public static class YomiRequest {

        public YomiRequest(List<String> strings) {
            this.strings = strings;
        }
        public String type = "yomi";
        public List<String> strings;
    }

    public static class YomiResponse {
        public List<Yomi> results;
    }
}
