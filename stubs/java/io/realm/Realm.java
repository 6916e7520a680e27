// Stand-in for Realm (io.realm.Realm): one object store shared by every instance, kept in a file under the app's files dir.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Realm {
    private static File file;
    private static RealmConfiguration configuration = new RealmConfiguration.Builder().build();
    /** Objects by class, each by its primary key; null until the file is read. */
    private static HashMap<Class<?>, LinkedHashMap<Object, RealmObject>> tables;
    /** Counts the writes, so RealmResults know when to run their query again. */
    static long writes;
    private static final List<Realm> open = new ArrayList<>();
    private static final Set<Class<?>> changedClasses = new HashSet<>();
    private static final Set<RealmObject> changedObjects = new HashSet<>();
    final List<RealmResults<?>> watched = new ArrayList<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    public static void init(Context context) {
        file = new File(context.getFilesDir(), "default.realm");
        tables = null;
        open.clear();
    }

    public static void setDefaultConfiguration(RealmConfiguration config) {
        configuration = config;
        tables = null;
    }

    public static Realm getDefaultInstance() {
        if (tables == null) {
            load();
        }
        Realm realm = new Realm();
        open.add(realm);
        return realm;
    }

    public void close() {
        watched.clear();
        open.remove(this);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz, null);
    }

    /** Runs the writes, then stores them and tells the listeners of the changed classes and objects. */
    public void executeTransaction(Transaction transaction) {
        changedClasses.clear();
        changedObjects.clear();
        // In this stub, a transaction that throws leaves its writes in memory, unsaved and
        // unannounced, whereas Realm's executeTransaction cancels the transaction before
        // rethrowing.
        transaction.execute(this);
        save();
        Set<Class<?>> classes = new HashSet<>(changedClasses);
        List<RealmObject> objects = new ArrayList<>(changedObjects);
        for (Realm realm : new ArrayList<>(open)) {
            for (RealmResults<?> results : new ArrayList<>(realm.watched)) {
                if (classes.contains(results.query.clazz)) {
                    results.notifyListeners();
                }
            }
        }
        for (RealmObject object : objects) {
            object.notifyListeners();
        }
    }

    /**
     * This stub does not check for an open write transaction, unlike Realm, which throws
     * IllegalStateException when this is called outside one.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return upsert(object, new IdentityHashMap<>());
    }

    /** Copies the object into the one stored under its key, linked objects and list elements first. */
    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E upsert(E object, Map<RealmObject, RealmObject> copied) {
        if (copied.containsKey(object)) {
            return (E) copied.get(object);
        }
        try {
            Class<?> clazz = object.getClass();
            LinkedHashMap<Object, RealmObject> table = tables.computeIfAbsent(clazz, c -> new LinkedHashMap<>());
            Object key = primaryKey(clazz).get(object);
            E managed = (E) table.get(key);
            if (managed == null) {
                managed = (E) clazz.getDeclaredConstructor().newInstance();
                table.put(key, managed);
            }
            copied.put(object, managed);
            for (Field field : clazz.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(object);
                if (value instanceof RealmObject) {
                    value = upsert((RealmObject) value, copied);
                } else if (value instanceof List) {
                    RealmList<Object> list = new RealmList<>();
                    for (Object element : (List<?>) value) {
                        list.add(element instanceof RealmObject ? upsert((RealmObject) element, copied) : element);
                    }
                    value = list;
                }
                field.set(managed, value);
            }
            writes++;
            changedClasses.add(clazz);
            changedObjects.add(managed);
            return managed;
        } catch (ReflectiveOperationException e) {
            throw new RealmException(e.toString());
        }
    }

    static void delete(RealmObject object) {
        try {
            tables.get(object.getClass()).remove(primaryKey(object.getClass()).get(object));
        } catch (IllegalAccessException e) {
            throw new RealmException(e.toString());
        }
        writes++;
        changedClasses.add(object.getClass());
    }

    @SuppressWarnings("unchecked")
    static <E> Collection<E> table(Class<E> clazz) {
        LinkedHashMap<Object, RealmObject> table = tables.get(clazz);
        return table == null ? Collections.emptyList() : new ArrayList<>((Collection<E>) table.values());
    }

    /** A field the class lacks is refused, as Realm refuses a query on it. */
    static Field field(Class<?> clazz, String name) {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Invalid field name: '" + name + "' does not exist in class " + clazz.getSimpleName());
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                field.setAccessible(true);
                return field;
            }
        }
        throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz);
    }

    /** Reads the store from the file, running the migration when the file has a lower schema version. */
    @SuppressWarnings("unchecked")
    private static void load() {
        tables = new HashMap<>();
        writes++;
        if (!file.exists()) {
            return;
        }
        long version;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            version = in.readLong();
            tables = (HashMap<Class<?>, LinkedHashMap<Object, RealmObject>>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new RealmException("Cannot read " + file + ": " + e);
        }
        // A file written under a higher schema version than the configuration is read as it is
        // here, whereas Realm refuses to open it and throws.
        if (version < configuration.schemaVersion) {
            if (configuration.migration != null) {
                configuration.migration.migrate(new DynamicRealm(), version, configuration.schemaVersion);
            }
            save();
        }
    }

    private static void save() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeLong(configuration.schemaVersion);
            out.writeObject(tables);
        } catch (IOException e) {
            throw new RealmException("Cannot write " + file + ": " + e);
        }
    }
}
