// Stand-in for Realm's RealmModel (io.realm.RealmModel): a class the store can hold.
package io.realm;

public interface RealmModel {
}
