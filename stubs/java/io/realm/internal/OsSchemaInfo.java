// Stand-in for Realm's OsSchemaInfo (io.realm.internal.OsSchemaInfo): the schema of a store.
package io.realm.internal;

public class OsSchemaInfo {
}
