// Stand-in for Realm's RealmObjectProxy (io.realm.internal.RealmObjectProxy), under the one-letter name the sources use: a stored copy of a model class.
package io.realm.internal;

import io.realm.z;

public interface n extends z {
}
