// Stand-in for React Native's JavaOnlyMap: a WritableMap held in plain Java, readable as a java.util.Map.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Iterator;

public class JavaOnlyMap extends HashMap<String, Object> implements WritableMap {
    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = keySet().iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    @Override
    public ReadableType getType(String name) {
        Object value = get(name);
        if (value == null)
            return ReadableType.Null;
        if (value instanceof Boolean)
            return ReadableType.Boolean;
        if (value instanceof Number)
            return ReadableType.Number;
        if (value instanceof String)
            return ReadableType.String;
        // Any other value reads as Map here; React Native's JavaOnlyMap throws
        // IllegalArgumentException for a value of a type it does not know.
        return value instanceof ReadableArray ? ReadableType.Array : ReadableType.Map;
    }

    @Override
    public String getString(String name) {
        return (String) get(name);
    }

    @Override
    public void putString(String key, String value) {
        put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        put(key, value);
    }
}
