// Stand-in for Realm's ObjectChangeSet (io.realm.ObjectChangeSet): what a write changed on an object.
package io.realm;

public interface ObjectChangeSet {
}
