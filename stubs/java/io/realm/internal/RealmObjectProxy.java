// Stand-in for Realm's RealmObjectProxy (io.realm.internal.RealmObjectProxy): a stored copy of a model class.
package io.realm.internal;

import io.realm.RealmModel;

public interface RealmObjectProxy extends RealmModel {
}
