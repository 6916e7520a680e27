// Stand-in for Realm's RealmObject (io.realm.RealmObject): base of the stored models; keeps the object's change listeners.
package io.realm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class RealmObject implements RealmModel, Serializable {
    private transient List<RealmObjectChangeListener<RealmObject>> listeners;

    /**
     * This stub accepts unmanaged objects, unlike Realm, which throws IllegalArgumentException for
     * them.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> void addChangeListener(RealmObjectChangeListener<E> listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add((RealmObjectChangeListener<RealmObject>) listener);
    }

    public void removeAllChangeListeners() {
        listeners = null;
    }

    void notifyListeners() {
        if (listeners != null) {
            for (RealmObjectChangeListener<RealmObject> listener : new ArrayList<>(listeners)) {
                listener.onChange(this, new ObjectChangeSet() {
                });
            }
        }
    }
}
