/*
 * Turns JSON text into objects with one shared Gson instance: a single object of a given class, or
 * an ArrayList of that class. Any parse exception is caught, its message handed to LogUtil.info,
 * and null returned, so callers check for null rather than catch. Lists use a
 * ParameterizedListType that names ArrayList with the element class as its one type argument.
 */
package com.netease.citydate.util;

import com.google.gson.Gson;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class GsonUtil {
    private static final String TAG = "GsonUtil";
    private static Gson gson = new Gson();
    private static com.google.gson.JsonParser jsonParser = new com.google.gson.JsonParser();

    public static <T> T fromJson(String jsonData, Class<T> cls) {
        T result = null;
        try {
            result = gson.fromJson(jsonData, cls);
        } catch (Exception e) {
            LogUtil.info(TAG, e.getMessage());
        }
        return result;
    }

    public static <T> ArrayList<T> fromJsonList(String jsonData, Class<T> cls) {
        ArrayList<T> result = null;
        try {
            // The type object tells Gson the element class, so each element of the JSON array is
            // built as a cls instance.
            result = (ArrayList<T>) gson.fromJson(jsonData, new ParameterizedListType<>(cls));
        } catch (Exception e) {
            LogUtil.info(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * Describes the type ArrayList&lt;T&gt; for deserializing lists.
     */
    public static class ParameterizedListType<T> implements ParameterizedType {
        private final Class<?> elementType;

        public ParameterizedListType(Class<T> data) {
            this.elementType = data;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{this.elementType};
        }

        @Override
        public Type getOwnerType() {
            // Null owner marks ArrayList as a top-level type.
            return null;
        }

        @Override
        public Type getRawType() {
            return ArrayList.class;
        }
    }
}
