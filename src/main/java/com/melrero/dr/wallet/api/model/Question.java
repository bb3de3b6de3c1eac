/*
 * Models a survey question with its label, required flag, answer type and the selectable options.
 * The type is one of the three TYPE constants. Answer pairs an answer string with an enquete_id.
 */
package com.melrero.dr.wallet.api.model;

import java.io.Serializable;
import java.util.List;

public class Question implements Serializable {
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_SELECTION = "selection";
    public static final String TYPE_MULTI_SELECTION = "multi_selection";

    public Integer id;
    public String label;
    public String type;
    public Boolean is_required;
    public List<String> selections;

    public static class Answer {
        public Answer(String answer, Integer enquete_id) {
            this.answer = answer;
            this.enquete_id = enquete_id;
        }

        public String answer;
        public Integer enquete_id;
    }
}
