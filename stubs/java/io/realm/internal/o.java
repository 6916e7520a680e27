// Stand-in for Realm's schema mediator (io.realm.internal.RealmProxyMediator), under the one-letter name the sources use.
package io.realm.internal;

import io.realm.Realm;
import io.realm.z;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class o {
    /** The model classes of the schema. */
    public abstract Set<Class<? extends z>> b();

    public abstract c_2 a(Class<? extends z> clazz, OsSchemaInfo schemaInfo);

    public abstract <E extends z> E a(Class<E> clazz, Object baseRealm, p row, c_2 columnInfo, boolean acceptDefaultValue, List<String> excludeFields);

    public abstract <E extends z> E a(Realm realm, E object, boolean update, Map<z, n> cache);

    public abstract void a(Realm realm, z object, Map<z, Long> cache);

    /** The class's internal name. */
    protected abstract String a(Class<? extends z> clazz);

    public String b(Class<? extends z> clazz) {
        return a(Util.a(clazz));
    }

    public abstract Map<Class<? extends z>, OsObjectSchemaInfo> a();

    public abstract boolean c();
}
