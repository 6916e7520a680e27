// Stand-in for Realm's Row (io.realm.internal.Row), under the one-letter name the sources use: one stored object's row.
package io.realm.internal;

public interface p {
}
