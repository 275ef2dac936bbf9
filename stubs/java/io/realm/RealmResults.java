package io.realm;

import java.util.ArrayList;

/** Stand-in for Realm's RealmResults (see Realm): the objects a query found, in its order. */
public class RealmResults<E> extends ArrayList<E> implements k0_2<E> {
    RealmResults() {
    }
}
