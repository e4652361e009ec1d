// Stub server: JSON read and written by Gson, as plain maps, lists, strings, longs, doubles, booleans and null.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    static Object parse(String text) {
        try {
            return plain(new JsonParser().parse(text));
        } catch (JsonParseException e) {
            throw new IllegalArgumentException("bad JSON: " + e.getMessage());
        }
    }

    /** Gson's tree as maps in key order and lists; a number is a long unless written with a point or exponent. */
    private static Object plain(JsonElement e) {
        if (e.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                m.put(x.getKey(), plain(x.getValue()));
            }
            return m;
        }
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            for (JsonElement x : e.getAsJsonArray()) {
                l.add(plain(x));
            }
            return l;
        }
        if (e.isJsonNull()) {
            return null;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        String s = p.getAsString();
        if (!p.isNumber()) {
            return p.isBoolean() ? (Object) p.getAsBoolean() : s;
        }
        return s.matches("-?\\d+") ? (Object) Long.valueOf(s) : Double.valueOf(s);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : null;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : null;
    }

    /** A long from a number or a numeric string, else null. */
    static Long num(Object o) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        if (o instanceof String) {
            try {
                return Long.parseLong(((String) o).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    static String str(Object o) {
        return o == null ? null : String.valueOf(o);
    }

    /** A deep copy of maps and lists (written and read back), so answers never share state with the stored data. */
    static Object copy(Object o) {
        return parse(write(o));
    }

    static String write(Object o) {
        return GSON.toJson(o);
    }
}
