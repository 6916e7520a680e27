// Stand-in for Realm's RealmModel (io.realm.RealmModel), under the one-letter name the mediators use: a class the store can hold.
package io.realm;

public interface z {
}
