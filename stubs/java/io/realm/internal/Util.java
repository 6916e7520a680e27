// Stand-in for Realm's internal Util (io.realm.internal.Util): maps a stored copy's class to its model class.
package io.realm.internal;

import io.realm.z;

public class Util {
    @SuppressWarnings("unchecked")
    public static Class<? extends z> a(Class<? extends z> clazz) {
        if (n.class.isAssignableFrom(clazz)) {
            return (Class<? extends z>) clazz.getSuperclass();
        }
        return clazz;
    }
}
