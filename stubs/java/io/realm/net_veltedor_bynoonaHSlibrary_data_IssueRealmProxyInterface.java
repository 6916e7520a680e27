// Stand-in for the proxy interface Realm's annotation processor generates for Issue: its storage accessors.
package io.realm;

import net.veltedor.bynoonaHSlibrary.data.Attachment;
import net.veltedor.bynoonaHSlibrary.data.Section;

import java.util.Date;

public interface net_veltedor_bynoonaHSlibrary_data_IssueRealmProxyInterface {
    String a();

    String b();

    void b(String title);

    String f();

    void c(String author);

    String g();

    void d(String scholar);

    RealmList<Section> h();

    Date i();

    void a(Date postDate);

    Date j();

    void b(Date updateDate);

    String k();

    void e(String body);

    String l();

    void f(String summary);

    int m();

    void a(int pageCount);

    Attachment n();

    void a(Attachment attachment);
}
