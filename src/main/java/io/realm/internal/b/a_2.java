package io.realm.internal.b;

import io.realm.Realm;
import io.realm.exceptions.RealmException;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Util;
import io.realm.internal.c_2;
import io.realm.internal.n;
import io.realm.internal.o;
import io.realm.internal.p;
import io.realm.z;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Mediator combining several mediators, delegating each model class to the mediator that provides it.
 */
public class a_2 extends o {

    /**
     * Owning mediator for each model class. Read-only after construction; when one class comes
     * from several sources with the same internal name, the last source listed owns it.
     */
    private final Map<Class<? extends z>, o> a;
    // This map ensures two different classes doesn't share the same internal class name.
    private final Map<String, Class<? extends z>> b = new HashMap<String, Class<? extends z>>();

    /**
     * A null source array gives an empty schema. Two different classes mapped to one internal name
     * make construction fail with IllegalStateException.
     */
    public a_2(o... realmSources) {
        Map<Class<? extends z>, o> realmMediatorMap = new HashMap<Class<? extends z>, o>();
        if (realmSources != null) {
            for (o source : realmSources) {
                for (Class<? extends z> clazz : source.b()) {
                    String className = source.b(clazz);
                    Class<? extends z> existingClass = b.get(className);
                    // The same class arriving again from another source is not a conflict; it
                    // falls through and is re-mapped to the later source.
                    if (existingClass != null && !existingClass.equals(clazz)) {
                        // realmMediatorMap still holds the first class here, so the message can
                        // name the source that registered it first.
                        throw new IllegalStateException(String.format("It is not allowed for two different model classes" +
                                        " to share the same internal name in Realm. The classes %s and %s are being" +
                                        " included from the modules '%s' and '%s' and they share the same internal name" +
                                        " '%s'.",
                                existingClass,
                                clazz,
                                realmMediatorMap.get(existingClass),
                                source,
                                className));
                    } else {
                        realmMediatorMap.put(clazz, source);
                        b.put(className, clazz);
                    }
                }
            }
        }
        // Wrapped read-only so callers of b() cannot change which classes are in the schema.
        a = Collections.unmodifiableMap(realmMediatorMap);
    }

    @Override
    public Set<Class<? extends z>> b() {
        return a.keySet();
    }

    @Override
    public c_2 a(Class<? extends z> clazz, OsSchemaInfo schemaInfo) {
        return e(clazz).a(clazz, schemaInfo);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <E extends z> E a(Class<E> clazz, Object baseRealm, p row, c_2 columnInfos, boolean acceptDefaultValue, List<String> excludeFields) {
        return e(clazz).a(clazz, baseRealm, row, columnInfos,
                acceptDefaultValue, excludeFields);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <E extends z> E a(Realm realm, E obj, boolean update, Map<z, n> cache) {
        // The owner is looked up from the object's runtime class after passing it through Util.a,
        // not from E.
        return (E) e(Util.a(obj.getClass())).a(realm, obj,
                update, cache);
    }

    @Override
    public void a(Realm realm, z obj, Map<z, Long> cache) {
        e(Util.a(obj.getClass())).a(realm, obj, cache);
    }

    @Override
    protected String a(Class<? extends z> clazz) {
        return e(clazz).b(clazz);
    }

    @Override
    public Map<Class<? extends z>, OsObjectSchemaInfo> a() {
        // Per-source schema maps are merged. Sources are visited in HashMap order, so on a
        // duplicate key either source's entry may end up in the result.
        Map<Class<? extends z>, OsObjectSchemaInfo> map = new HashMap<Class<? extends z>, OsObjectSchemaInfo>();
        for (o mediator : a.values()) {
            map.putAll(mediator.a());
        }

        return map;
    }

    @Override
    public boolean c() {
        // True only if every source returns true; with no sources it is true.
        for (Map.Entry<Class<? extends z>, o> entry : a.entrySet()) {
            if (!entry.getValue().c()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every delegating method goes through here, so a class outside the schema gives
     * RealmException rather than a null dereference.
     */
    private o e(Class<? extends z> clazz) {
        o realmProxyMediator = a.get(clazz);

        if (realmProxyMediator == null) {
            throw new RealmException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }

        return realmProxyMediator;
    }
}
