// Stand-in for Fetch 2's Extras (com.tonyodev.fetch2core): string key/value pairs carried by a request.
package com.tonyodev.fetch2core;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Extras implements Serializable {
    protected final Map<String, String> map;

    public Extras(Map<String, String> map) {
        this.map = new HashMap<>(map);
    }

    public String getString(String key, String defaultValue) {
        String value = map.get(key);
        return value == null ? defaultValue : value;
    }

    public int getInt(String key, int defaultValue) {
        String value = map.get(key);
        return value == null ? defaultValue : Integer.parseInt(value);
    }
}
