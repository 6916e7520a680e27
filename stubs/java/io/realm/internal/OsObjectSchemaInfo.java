// Stand-in for Realm's OsObjectSchemaInfo (io.realm.internal.OsObjectSchemaInfo): the schema of one model class.
package io.realm.internal;

public class OsObjectSchemaInfo {
}
