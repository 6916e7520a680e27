// Stand-in for Realm's Row (io.realm.internal.Row): one stored object's row.
package io.realm.internal;

public interface Row {
}
