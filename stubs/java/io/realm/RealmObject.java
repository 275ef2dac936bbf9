package io.realm;

/** Stand-in for Realm's RealmObject (see Realm): the base class of stored models. */
public abstract class RealmObject {
}
