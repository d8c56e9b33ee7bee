// Stand-in for android.majiaqi.lib GsonUtils: JSON through Gson, written from the app's callers.
// Java so fromJson's result is a platform type (null-checked by some callers, stored non-null by others).
package android.majiaqi.lib.tools.other;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public final class GsonUtils {
    private static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    public static String toJson(Object src) {
        return GSON.toJson(src);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    /** A JSON object as a map; numbers come back as Double, nested objects as maps. */
    public static Map<String, Object> toMap(String json) {
        return GSON.fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }
}
