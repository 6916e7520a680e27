// Stand-in for Realm's RealmException (io.realm.exceptions.RealmException): a failure inside the store.
package io.realm.exceptions;

public class RealmException extends RuntimeException {
    public RealmException(String detailMessage) {
        super(detailMessage);
    }
}
