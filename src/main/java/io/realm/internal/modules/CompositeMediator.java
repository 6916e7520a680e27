/*
 * Combines several proxy mediators into one by recording, for each model class, which source
 * mediator supplies it, then forwarding every per-class call to that mediator through getMediator.
 * The constructor builds the class-to-mediator map once and rejects two distinct classes that
 * resolve to the same internal name. After that the map is read-only and shared by all lookups.
 * Calls that span the whole schema, such as the expected schema map and the transformer check,
 * instead walk every stored mediator and combine their answers.
 */
package io.realm.internal.modules;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.internal.Util;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Mediator combining several mediators, delegating each model class to the mediator that provides it.
 */
public class CompositeMediator extends RealmProxyMediator {

    /**
     * The key set is the schema. A class listed by several sources maps to the last source that
     * listed it, because put overwrites the earlier entry.
     */
    private final Map<Class<? extends RealmModel>, RealmProxyMediator> mediators;
    // This map ensures two different classes doesn't share the same internal class name.
    private final Map<String, Class<? extends RealmModel>> internalClassNames = new HashMap<String, Class<? extends RealmModel>>();

    /**
     * A null varargs array leaves the map empty, so the composite has no model classes and every
     * per-class lookup throws RealmException.
     */
    public CompositeMediator(RealmProxyMediator... realmSources) {
        Map<Class<? extends RealmModel>, RealmProxyMediator> realmMediatorMap = new HashMap<Class<? extends RealmModel>, RealmProxyMediator>();
        if (realmSources != null) {
            for (RealmProxyMediator source : realmSources) {
                for (Class<? extends RealmModel> clazz : source.getModelClasses()) {
                    String className = source.getSimpleClassName(clazz);
                    Class<? extends RealmModel> existingClass = internalClassNames.get(className);
                    // The same class appearing in two sources passes this check; only a different
                    // class under an already-taken name fails. For example, if two modules each
                    // define a distinct class with internal name "Person", the second one throws
                    // and the message names both classes and both modules.
                    if (existingClass != null && !existingClass.equals(clazz)) {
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
                        // Records the name only after the check, so the first class to claim a
                        // name keeps it for later comparisons.
                        internalClassNames.put(className, clazz);
                    }
                }
            }
        }
        // Wrapped read-only so callers of getModelClasses() cannot change which classes are in the schema.
        mediators = Collections.unmodifiableMap(realmMediatorMap);
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return mediators.keySet();
    }

    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        // Throws RealmException through getMediator when no source supplied clazz.
        return getMediator(clazz).createColumnInfo(clazz, schemaInfo);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfos, boolean acceptDefaultValue, List<String> excludeFields) {
        return getMediator(clazz).newInstance(clazz, baseRealm, row, columnInfos,
                acceptDefaultValue, excludeFields);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // The owner is looked up from the object's runtime class after passing it through Util.getOriginalModelClass,
        // not from E.
        return (E) getMediator(Util.getOriginalModelClass(obj.getClass())).copyOrUpdate(realm, obj,
                update, cache);
    }

    @Override
    public void insert(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        getMediator(Util.getOriginalModelClass(obj.getClass())).insert(realm, obj, cache);
    }

    @Override
    protected String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        // Delegates to the owning mediator, so the name matches the one checked for uniqueness in
        // the constructor.
        return getMediator(clazz).getSimpleClassName(clazz);
    }

    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> map = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>();
        // values() holds one entry per class, so a mediator owning three classes is merged three
        // times; putAll just rewrites the same keys, and when two mediators return the same key
        // the one iterated later wins.
        for (RealmProxyMediator mediator : mediators.values()) {
            map.putAll(mediator.getExpectedObjectSchemaInfoMap());
        }

        return map;
    }

    @Override
    public boolean transformerApplied() {
        // True only if every owning mediator reports true. With no model classes the loop never
        // runs and the result is true.
        for (Map.Entry<Class<? extends RealmModel>, RealmProxyMediator> entry : mediators.entrySet()) {
            if (!entry.getValue().transformerApplied()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Central lookup for every per-class method. A class outside the key set fails here, with its
     * simple name in the message.
     */
    private RealmProxyMediator getMediator(Class<? extends RealmModel> clazz) {
        RealmProxyMediator realmProxyMediator = mediators.get(clazz);

        if (realmProxyMediator == null) {
            throw new RealmException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }

        return realmProxyMediator;
    }
}
