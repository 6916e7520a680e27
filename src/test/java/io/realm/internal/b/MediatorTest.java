package io.realm.internal.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import io.realm.Realm;
import io.realm.exceptions.RealmException;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.c_2;
import io.realm.internal.n;
import io.realm.internal.o;
import io.realm.internal.p;
import io.realm.z;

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

/** The combining (a_2) and filtering (b_2) schema mediators over two model-class sources. */
public class MediatorTest {
    /** A stored copy of Book, as the store hands it out. */
    static class BookProxy extends Book implements n {
    }

    /** A source naming its classes; copies report back the source that made them. */
    static class Source extends o {
        final Map<Class<? extends z>, String> names = new HashMap<>();
        final Map<Class<? extends z>, OsObjectSchemaInfo> infos = new HashMap<>();
        final boolean transactions;
        o copiedBy;

        Source(boolean transactions, Class<? extends z> clazz, String name) {
            this.transactions = transactions;
            names.put(clazz, name);
            infos.put(clazz, new OsObjectSchemaInfo());
        }

        public Set<Class<? extends z>> b() { return names.keySet(); }
        public c_2 a(Class<? extends z> clazz, OsSchemaInfo schemaInfo) { return new c_2(); }
        public <E extends z> E a(Class<E> clazz, Object realm, p row, c_2 info, boolean d, List<String> ex) { return null; }
        public <E extends z> E a(Realm realm, E obj, boolean update, Map<z, n> cache) { copiedBy = this; return obj; }
        public void a(Realm realm, z obj, Map<z, Long> cache) { copiedBy = this; }
        protected String a(Class<? extends z> clazz) { return names.get(clazz); }
        public Map<Class<? extends z>, OsObjectSchemaInfo> a() { return infos; }
        public boolean c() { return transactions; }
    }

    @Test
    public void combinedMediatorDelegatesEachClassToItsSource() {
        Source books = new Source(true, Book.class, "Book");
        Source issues = new Source(false, Issue.class, "Issue");
        a_2 combined = new a_2(books, issues);

        assertEquals(new HashSet<>(Arrays.asList(Book.class, Issue.class)), combined.b());
        assertEquals("Issue", combined.b(Issue.class));
        assertEquals(2, combined.a().size());
        assertFalse(combined.c());
        BookProxy copy = new BookProxy();
        assertSame(copy, combined.a(null, copy, true, new HashMap<>()));
        assertSame(books, books.copiedBy);
        assertThrows(UnsupportedOperationException.class, () -> combined.b().clear());
        assertThrows(RealmException.class, () -> combined.b(Article.class));
        assertThrows(IllegalStateException.class, () -> new a_2(books, new Source(true, Article.class, "Book")));
    }

    @Test
    public void filteredMediatorKeepsOnlyAllowedClasses() {
        a_2 both = new a_2(new Source(true, Book.class, "Book"), new Source(true, Issue.class, "Issue"));
        b_2 filtered = new b_2(both, Arrays.<Class<? extends z>>asList(Issue.class, Article.class));

        assertEquals(new HashSet<>(Arrays.asList(Issue.class)), filtered.b());
        assertEquals(new HashSet<>(Arrays.asList(Issue.class)), filtered.a().keySet());
        assertEquals("Issue", filtered.b(Issue.class));
        assertThrows(IllegalArgumentException.class, () -> filtered.b(Book.class));
        assertThrows(IllegalArgumentException.class, () -> filtered.a(null, new BookProxy(), false, new HashMap<>()));
    }
}
