/*
 * A single Gson instance with default settings turns any object into a JSON string.
 */
package json;

import com.google.gson.Gson;

/**
 * Writes a model as JSON, for the client logs.
 */
public class JsonEncoder {
    private final Gson gson = new Gson();

    public String toJson(Object src) {
        return gson.toJson(src);
    }
}
