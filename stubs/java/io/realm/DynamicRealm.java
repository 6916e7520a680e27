// Stand-in for Realm's DynamicRealm (io.realm.DynamicRealm): the store as a migration receives it.
package io.realm;

public class DynamicRealm {
}
