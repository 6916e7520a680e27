// Stand-in for Realm's ColumnInfo (io.realm.internal.ColumnInfo), under the one-letter name the sources use: a class's column keys.
package io.realm.internal;

public class c_2 {
}
