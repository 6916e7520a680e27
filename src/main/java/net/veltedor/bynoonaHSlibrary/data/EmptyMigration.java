/*
 * Realm migration that changes nothing when the schema version rises, so stored data stays as it
 * is.
 */
package net.veltedor.bynoonaHSlibrary.data;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

public class EmptyMigration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        //do nothing
    }
}
