package io.realm.internal.b;

import io.realm.Realm;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Util;
import io.realm.internal.c_2;
import io.realm.internal.n;
import io.realm.internal.o;
import io.realm.internal.p;
import io.realm.z;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class wrapping access to an underlying Realm Mediator, restricting access to only certain
 * classes.
 */
public class b_2 extends o {

    private final o a;
    private final Set<Class<? extends z>> b;

    /**
     * Allowed classes the mediator does not provide are dropped without error. A null mediator
     * gives an empty class set.
     */
    public b_2(o mediator, Collection<Class<? extends z>> allowedClasses) {
        this.a = mediator;
        Set<Class<? extends z>> availableClasses = new HashSet<Class<? extends z>>();
        if (mediator != null) {
            Set<Class <? extends z >> existingClasses = mediator.b();
            for(Class<? extends z> clazz : allowedClasses) {
                if (existingClasses.contains(clazz)) {
                    availableClasses.add(clazz);
                }
            }
        }
        this.b = Collections.unmodifiableSet(availableClasses);
    }

    /**
     * Guard run before each delegating call. It throws IllegalArgumentException, unlike the
     * RealmException of the combining mediator. With an empty class set it always throws, so a
     * null mediator is never reached through these methods.
     */
    private void e(Class<? extends z> clazz) {
        if (!b.contains(clazz)) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
    }

    @Override
    public Set<Class<? extends z>> b() {
        return b;
    }

    @Override
    public c_2 a(Class<? extends z> clazz, OsSchemaInfo schemaInfo) {
        e(clazz);
        return a.a(clazz, schemaInfo);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<E extends z> E a(Class<E> clazz, Object baseRealm, p row, c_2 columnInfos, boolean acceptDefaultValue, List<String> excludeFields) {
        e(clazz);
        return a.a(clazz, baseRealm, row, columnInfos, acceptDefaultValue, excludeFields);
    }

    @Override
    public<E extends z> E a(Realm realm, E obj, boolean update, Map<z,n> cache) {
        // The check uses the class from Util.a for the object's runtime class, so the object is
        // matched against the allowed set by that class.
        e(Util.a(obj.getClass()));
        return a.a(realm, obj, update, cache);
    }

    @Override
    public void a(Realm realm, z obj, Map<z, Long> cache) {
        e(Util.a(obj.getClass()));
        a.a(realm, obj, cache);
    }

    @Override
    protected String a(Class<? extends z> clazz) {
        e(clazz);
        return a.b(clazz);
    }

    @Override
    public Map<Class<? extends z>, OsObjectSchemaInfo> a() {
        // Only entries for allowed classes are copied. The wrapped mediator's own map is left
        // unchanged.
        Map<Class<? extends z>, OsObjectSchemaInfo> map = new HashMap<Class<? extends z>, OsObjectSchemaInfo>();
        for (Map.Entry<Class<? extends z>, OsObjectSchemaInfo> entry : a.a().entrySet()) {
            if (b.contains(entry.getKey())) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        return map;
    }

    @Override
    public boolean c() {
        // A null mediator counts as true.
        return a == null ? true : a.c();
    }
}
