package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Stand-in for Realm's RealmQuery (see Realm). Field names are the stored ones ("follow", "seen",
 * ...; RealmStore maps them to the models' fields). Conditions are joined by "and" unless or()
 * stands between them, and a group counts as one condition.
 */
public class RealmQuery<E extends RealmObject> {
    private final RealmStore store;
    private final Class<E> type;
    private final Deque<List<List<Predicate<E>>>> groups = new ArrayDeque<>();
    private String sortField;

    RealmQuery(RealmStore store, Class<E> type) {
        this.store = store;
        this.type = type;
        groups.push(group());
    }

    private static <E> List<List<Predicate<E>>> group() {
        List<List<Predicate<E>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        return group;
    }

    private static <E> boolean test(List<List<Predicate<E>>> group, E object) {
        for (List<Predicate<E>> all : group) {
            if (all.stream().allMatch(p -> p.test(object))) return true;
        }
        return false;
    }

    private RealmQuery<E> add(Predicate<E> condition) {
        List<List<Predicate<E>>> group = groups.peek();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    private RealmQuery<E> equal(String field, Object value) {
        return add(o -> Objects.equals(store.get(o, field), value));
    }

    /** equalTo(String, Boolean). */
    public RealmQuery<E> a(String field, Boolean value) {
        return equal(field, value);
    }

    /** equalTo(String, Integer). */
    public RealmQuery<E> a(String field, Integer value) {
        return equal(field, value);
    }

    /** beginGroup(). */
    public RealmQuery<E> a() {
        groups.push(group());
        return this;
    }

    /** or(). */
    public RealmQuery<E> e() {
        groups.peek().add(new ArrayList<>());
        return this;
    }

    /** endGroup(). */
    public RealmQuery<E> b() {
        List<List<Predicate<E>>> group = groups.pop();
        return add(o -> test(group, o));
    }

    /** sort(String): ascending, empty values first. */
    public RealmQuery<E> a(String field) {
        sortField = field;
        return this;
    }

    /** findAll(). */
    @SuppressWarnings("unchecked")
    public RealmResults<E> c() {
        RealmResults<E> results = new RealmResults<>();
        synchronized (store) {
            for (RealmObject object : store.list(type)) {
                if (test(groups.getLast(), (E) object)) results.add((E) object);
            }
            if (sortField != null) results.sort((x, y) -> compare(store.get(x, sortField), store.get(y, sortField)));
        }
        return results;
    }

    /** findFirst(): null when nothing matches. */
    public E d() {
        RealmResults<E> results = c();
        return results.isEmpty() ? null : results.get(0);
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object x, Object y) {
        if (x == null || y == null) return x == null ? (y == null ? 0 : -1) : 1;
        return ((Comparable<Object>) x).compareTo(y);
    }
}
