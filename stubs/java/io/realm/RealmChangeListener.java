// Stand-in for Realm's RealmChangeListener (io.realm.RealmChangeListener): told after a write changed what it watches.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
