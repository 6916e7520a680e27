// Stand-in for Realm's RealmMigration (io.realm.RealmMigration): run when a store written under a lower schema version opens.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
