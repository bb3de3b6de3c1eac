/*
 * Renders any instance, including subclass fields, as JSON through one shared Gson.
 */
package app.receipt;

public class ReflectiveModel {
    public static final com.google.gson.Gson REFLECTION_STYLE = new com.google.gson.Gson();

    @Override
    public String toString() {
        return REFLECTION_STYLE.toJson(this);
    }
}
