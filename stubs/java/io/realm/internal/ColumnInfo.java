// Stand-in for Realm's ColumnInfo (io.realm.internal.ColumnInfo): a class's column keys.
package io.realm.internal;

public class ColumnInfo {
}
