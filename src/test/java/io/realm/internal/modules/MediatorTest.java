/*
 * Exercises CompositeMediator, which merges several RealmProxyMediator sources into one, and
 * FilterableMediator, which narrows a mediator to a list of allowed model classes. Each Source
 * serves one class under a given name and records itself when it is asked to copy or insert, so a
 * test can see which source a call was routed to. The first test covers merging, name lookup,
 * routing of a proxy, and refusal of unknown or clashing classes. The second covers filtering and
 * refusal of excluded classes.
 */
package io.realm.internal.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

import net.veltedor.bynoonaHSlibrary.data.Article;
import net.veltedor.bynoonaHSlibrary.data.Book;
import net.veltedor.bynoonaHSlibrary.data.Issue;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The combining and filtering schema mediators over two model-class sources. */
public class MediatorTest {
    /** A stored copy of Book, as the store hands it out. */
    static class BookProxy extends Book implements RealmObjectProxy {
    }

    /** A source naming its classes; copies report back the source that made them. */
    static class Source extends RealmProxyMediator {
        /**
         * The one class this source serves, mapped to the simple name it reports; the key set
         * doubles as the source's model-class set.
         */
        final Map<Class<? extends RealmModel>, String> names = new HashMap<>();
        /**
         * One empty schema info per served class, returned as the expected schema map so the size
         * of the merged map can be counted.
         */
        final Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infos = new HashMap<>();
        /**
         * Returned as is by transformerApplied.
         */
        final boolean transactions;
        /**
         * Set to this source by copyOrUpdate and insert, and null until one of them runs here.
         */
        RealmProxyMediator copiedBy;

        Source(boolean transactions, Class<? extends RealmModel> clazz, String name) {
            this.transactions = transactions;
            names.put(clazz, name);
            infos.put(clazz, new OsObjectSchemaInfo());
        }

        public Set<Class<? extends RealmModel>> getModelClasses() { return names.keySet(); }
        public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) { return new ColumnInfo(); }
        public <E extends RealmModel> E newInstance(Class<E> clazz, Object realm, Row row, ColumnInfo info, boolean d, List<String> ex) { return null; }
        /**
         * Returns the object unchanged, so a caller can check the result by identity.
         */
        public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) { copiedBy = this; return obj; }
        public void insert(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) { copiedBy = this; }
        protected String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) { return names.get(clazz); }
        public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() { return infos; }
        public boolean transformerApplied() { return transactions; }
    }

    @Test
    public void combinedMediatorDelegatesEachClassToItsSource() {
        Source books = new Source(true, Book.class, "Book");
        Source issues = new Source(false, Issue.class, "Issue");
        CompositeMediator combined = new CompositeMediator(books, issues);

        assertEquals(new HashSet<>(Arrays.asList(Book.class, Issue.class)), combined.getModelClasses());
        assertEquals("Issue", combined.getSimpleClassName(Issue.class));
        assertEquals(2, combined.getExpectedObjectSchemaInfoMap().size());
        // False because the issues source reports false, even though the books source reports
        // true.
        assertFalse(combined.transformerApplied());
        // BookProxy extends Book, so routing must resolve it to the Book source rather than fail
        // on the proxy class.
        BookProxy copy = new BookProxy();
        assertSame(copy, combined.copyOrUpdate(null, copy, true, new HashMap<>()));
        // Shows that the copy was handled by the books source and not the issues one.
        assertSame(books, books.copiedBy);
        // The merged class set cannot be modified.
        assertThrows(UnsupportedOperationException.class, () -> combined.getModelClasses().clear());
        // Article belongs to neither source.
        assertThrows(RealmException.class, () -> combined.getSimpleClassName(Article.class));
        // Two sources that use the same simple name "Book" for different classes are refused at
        // construction.
        assertThrows(IllegalStateException.class, () -> new CompositeMediator(books, new Source(true, Article.class, "Book")));
    }

    @Test
    public void filteredMediatorKeepsOnlyAllowedClasses() {
        CompositeMediator both = new CompositeMediator(new Source(true, Book.class, "Book"), new Source(true, Issue.class, "Issue"));
        // Article is allowed but no source serves it, so only Issue survives the filter.
        FilterableMediator filtered = new FilterableMediator(both, Arrays.<Class<? extends RealmModel>>asList(Issue.class, Article.class));

        assertEquals(new HashSet<>(Arrays.asList(Issue.class)), filtered.getModelClasses());
        assertEquals(new HashSet<>(Arrays.asList(Issue.class)), filtered.getExpectedObjectSchemaInfoMap().keySet());
        assertEquals("Issue", filtered.getSimpleClassName(Issue.class));
        assertThrows(IllegalArgumentException.class, () -> filtered.getSimpleClassName(Book.class));
        // The filter also applies to proxies: a BookProxy is refused because Book is excluded.
        assertThrows(IllegalArgumentException.class, () -> filtered.copyOrUpdate(null, new BookProxy(), false, new HashMap<>()));
    }
}
