/*
 * A form field exchanged with the server, plus two responses that list such fields together with a
 * login URL.
 */
package com.melrero.dr.wallet.api.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class FormInput {
    public String input_name;
    public String input_image;
    @Expose(serialize=false)
    public String input_type;
    @Expose(serialize=false)
    public String label;
    public String value;

    public static class FormResponse extends ApiResponse {
        public List<FormInput> inputs;
        public String body;
        public String message;
        public String login_url;
    }

    public static class FormLoginResponse extends ApiResponse {
        public List<FormInput> inputs;
        public String login_url;
    }
}
