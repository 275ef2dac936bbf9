package x.a.a;

import nl.qbusict.cupboard.DatabaseCompartment;

/**
 * Obfuscated name of nl.qbusict.cupboard.DatabaseCompartment: hands on to the real one.
 */
public final class e_2 {
    private final DatabaseCompartment compartment;

    e_2(DatabaseCompartment compartment) {
        this.compartment = compartment;
    }

    /** createTables() */
    public void a() {
        compartment.createTables();
    }

    /** upgradeTables() */
    public void b() {
        compartment.upgradeTables();
    }

    /** query(Class) */
    public <T> b<T> b(Class<T> entity) {
        return new b<>(compartment.query(entity));
    }

    /** put(Object) */
    public <T> long a(T entity) {
        return compartment.put(entity);
    }

    /** DatabaseCompartment.QueryBuilder */
    public static final class b<T> {
        private final DatabaseCompartment.QueryBuilder<T> query;

        b(DatabaseCompartment.QueryBuilder<T> query) {
            this.query = query;
        }

        /** withSelection(selection, args) */
        public b<T> a(String selection, String... args) {
            query.withSelection(selection, args);
            return this;
        }

        /** get() */
        public T a() {
            return query.get();
        }
    }
}
