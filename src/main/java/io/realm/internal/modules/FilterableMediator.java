/*
 * Wraps another Realm proxy mediator and exposes only the model classes that appear both in a
 * caller-given allowed collection and in the wrapped mediator's own model set. The constructor
 * computes that intersection once into an unmodifiable set. Each per-class operation first checks
 * the class against this set, throwing IllegalArgumentException when it is absent, and otherwise
 * hands the call unchanged to the wrapped mediator. The schema map is likewise rebuilt from the
 * wrapped mediator's map with the excluded classes dropped. With a null mediator, the set is empty
 * and transformerApplied reports true.
 */
package io.realm.internal.modules;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.internal.Util;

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
public class FilterableMediator extends RealmProxyMediator {

    /**
     * The mediator that does the real work; every call that passes the class check is forwarded to
     * it.
     */
    private final RealmProxyMediator originalMediator;
    /**
     * The intersection computed by the constructor; fixed for the life of this object.
     */
    private final Set<Class<? extends RealmModel>> classes;

    /**
     * Allowed classes the wrapped mediator does not know are dropped without error, and duplicates
     * collapse in the set. For example, a mediator with {A, B} and an allowed list of {B, C} gives
     * {B}. A null mediator skips the loop and leaves the set empty.
     */
    public FilterableMediator(RealmProxyMediator mediator, Collection<Class<? extends RealmModel>> allowedClasses) {
        this.originalMediator = mediator;
        Set<Class<? extends RealmModel>> availableClasses = new HashSet<Class<? extends RealmModel>>();
        if (mediator != null) {
            Set<Class <? extends RealmModel >> existingClasses = mediator.getModelClasses();
            for(Class<? extends RealmModel> clazz : allowedClasses) {
                if (existingClasses.contains(clazz)) {
                    availableClasses.add(clazz);
                }
            }
        }
        // Wrapped as unmodifiable because getModelClasses hands out this same set to callers.
        this.classes = Collections.unmodifiableSet(availableClasses);
    }

    /**
     * The single gate for every per-class call; the message uses only the simple class name.
     */
    private void checkSchemaHasClass(Class<? extends RealmModel> clazz) {
        if (!classes.contains(clazz)) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return classes;
    }

    /**
     * Column info is built by the wrapped mediator only for an allowed class.
     */
    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        checkSchemaHasClass(clazz);
        return originalMediator.createColumnInfo(clazz, schemaInfo);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfos, boolean acceptDefaultValue, List<String> excludeFields) {
        checkSchemaHasClass(clazz);
        return originalMediator.newInstance(clazz, baseRealm, row, columnInfos, acceptDefaultValue, excludeFields);
    }

    @Override
    public<E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        // The check uses the class from Util.getOriginalModelClass for the object's runtime class, so the object is
        // matched against the allowed set by that class.
        checkSchemaHasClass(Util.getOriginalModelClass(obj.getClass()));
        return originalMediator.copyOrUpdate(realm, obj, update, cache);
    }

    /**
     * Uses the same original-class check as copyOrUpdate, so an object of an excluded class is
     * rejected before the wrapped mediator sees it.
     */
    @Override
    public void insert(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        checkSchemaHasClass(Util.getOriginalModelClass(obj.getClass()));
        originalMediator.insert(realm, obj, cache);
    }

    /**
     * Checks first, then delegates through the wrapped mediator's public getSimpleClassName rather
     * than its protected implementation method.
     */
    @Override
    protected String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        checkSchemaHasClass(clazz);
        return originalMediator.getSimpleClassName(clazz);
    }

    /**
     * Builds a fresh map on each call, copying only the entries whose class is in the allowed set;
     * the wrapped mediator's map is not changed.
     */
    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> map = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>();
        for (Map.Entry<Class<? extends RealmModel>, OsObjectSchemaInfo> entry : originalMediator.getExpectedObjectSchemaInfoMap().entrySet()) {
            if (classes.contains(entry.getKey())) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        return map;
    }

    /**
     * With no wrapped mediator there is nothing to ask, so this answers true.
     */
    @Override
    public boolean transformerApplied() {
        return originalMediator == null ? true : originalMediator.transformerApplied();
    }
}
