// Stand-in for Realm's RealmResults (io.realm.RealmResults): the live result of a query, run again after every write.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final Realm realm;
    final RealmQuery<E> query;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();
    private List<E> rows;
    private long writes = -1;

    RealmResults(Realm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.query = query;
    }

    private List<E> rows() {
        if (writes != Realm.writes) {
            rows = query.run();
            writes = Realm.writes;
        }
        return rows;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(realm, query.clazz, this);
    }

    /**
     * Unlike Realm, this does not check for an open write transaction; Realm throws
     * IllegalStateException outside one.
     */
    public boolean deleteAllFromRealm() {
        List<E> deleted = new ArrayList<>(rows());
        for (E row : deleted) {
            Realm.delete((RealmObject) row);
        }
        return !deleted.isEmpty();
    }

    /**
     * A null listener is stored here, whereas Realm throws IllegalArgumentException.
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listeners.isEmpty()) {
            realm.watched.add(this);
        }
        listeners.add(listener);
    }

    void notifyListeners() {
        for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
            listener.onChange(this);
        }
    }
}
