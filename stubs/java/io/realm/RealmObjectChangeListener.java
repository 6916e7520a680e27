// Stand-in for Realm's RealmObjectChangeListener (io.realm.RealmObjectChangeListener): told after a write changed its object.
package io.realm;

public interface RealmObjectChangeListener<T> {
    void onChange(T t, ObjectChangeSet changeSet);
}
