// Stand-in for Realm's RealmQuery (io.realm.RealmQuery): filters, sorts and de-duplicates a class's objects by field name.
package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class RealmQuery<E> {
    private final Realm realm;
    final Class<E> clazz;
    private final List<E> source;
    private final List<Predicate<Object>> filters = new ArrayList<>();
    private final List<Consumer<List<E>>> descriptors = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz, List<E> source) {
        this.realm = realm;
        this.clazz = clazz;
        this.source = source;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return filter(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return filter(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return filter(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return filter(fieldName, v -> v != null && ((String) v).contains(value));
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        type(fieldName);
        int sign = sortOrder == Sort.ASCENDING ? 1 : -1;
        descriptors.add(rows -> rows.sort((x, y) -> {
            Comparable a = (Comparable) value(x, fieldName);
            Comparable b = (Comparable) value(y, fieldName);
            return sign * (a == null ? (b == null ? 0 : -1) : b == null ? 1 : a.compareTo(b));
        }));
        return this;
    }

    public RealmQuery<E> distinct(String fieldName) {
        type(fieldName);
        descriptors.add(rows -> {
            Set<Object> seen = new HashSet<>();
            rows.removeIf(row -> !seen.add(value(row, fieldName)));
        });
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, this);
    }

    public E findFirst() {
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() {
        return run().size();
    }

    List<E> run() {
        List<E> rows = new ArrayList<>();
        for (E row : source != null ? new ArrayList<>(source) : Realm.table(clazz)) {
            if (filters.stream().allMatch(filter -> filter.test(row))) {
                rows.add(row);
            }
        }
        for (Consumer<List<E>> descriptor : descriptors) {
            descriptor.accept(rows);
        }
        return rows;
    }

    /**
     * Only the fields on the path are checked here, not their types, whereas Realm throws
     * IllegalArgumentException when the value's type does not match the field.
     */
    private RealmQuery<E> filter(String fieldName, Predicate<Object> test) {
        type(fieldName);
        filters.add(row -> {
            List<Object> values = new ArrayList<>();
            collect(row, fieldName.split("\\."), 0, values);
            return values.stream().anyMatch(test);
        });
        return this;
    }

    /** The type the dotted path ends at; a list field stands for its element type. */
    private Class<?> type(String fieldName) {
        Class<?> type = clazz;
        for (String name : fieldName.split("\\.")) {
            Field field = Realm.field(type, name);
            type = field.getType();
            if (List.class.isAssignableFrom(type)) {
                type = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
            }
        }
        return type;
    }

    private static Object value(Object row, String fieldName) {
        List<Object> values = new ArrayList<>();
        collect(row, fieldName.split("\\."), 0, values);
        return values.isEmpty() ? null : values.get(0);
    }

    /** Every value the path reaches: a list goes on through each element, a missing link reaches none. */
    private static void collect(Object object, String[] path, int i, List<Object> values) {
        if (i == path.length) {
            values.add(object);
        } else if (object instanceof List) {
            for (Object element : (List<?>) object) {
                collect(element, path, i, values);
            }
        } else if (object != null) {
            try {
                collect(Realm.field(object.getClass(), path[i]).get(object), path, i + 1, values);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
