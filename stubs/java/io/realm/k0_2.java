package io.realm;

import java.util.List;

/** Stand-in for Realm's OrderedRealmCollection under its obfuscated name (see Realm). */
public interface k0_2<E> extends List<E> {
}
