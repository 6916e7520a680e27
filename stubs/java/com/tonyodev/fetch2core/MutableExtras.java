// Stand-in for Fetch 2's MutableExtras (com.tonyodev.fetch2core): Extras that can be filled.
package com.tonyodev.fetch2core;

import java.util.HashMap;

public class MutableExtras extends Extras {
    public MutableExtras() {
        super(new HashMap<String, String>());
    }

    public void putString(String key, String value) {
        map.put(key, value);
    }

    public void putInt(String key, int value) {
        map.put(key, String.valueOf(value));
    }
}
