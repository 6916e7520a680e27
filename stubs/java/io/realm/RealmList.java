// Stand-in for Realm's RealmList (io.realm.RealmList): the list of linked objects a model holds.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
