package io.realm;

import java.util.ArrayList;

/** Stand-in for Realm's RealmList (see Realm); the store keeps no list fields, as none is filled. */
public class RealmList<E> extends ArrayList<E> {
}
