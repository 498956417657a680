/*
 * Parses JSON text into an object of a given class with one shared Gson instance.
 */
package dorbevia.zililoader.json;

import com.google.gson.JsonSyntaxException;

import com.google.gson.Gson;

public class JsonUtils {
    /**
     * Reused by every call, which is fine because Gson is thread-safe.
     */
    private static final Gson gson = new Gson();

    /**
     * Returns null when parsing throws JsonSyntaxException, the error printed only.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        T result = null;
        try {
            result = gson.fromJson(json, classOfT);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return result;
    }

}
