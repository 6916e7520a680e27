// Stand-in for the proxy interface Realm's annotation processor generates for Attachment: its storage accessors.
package io.realm;

import java.util.Date;

public interface net_veltedor_bynoonaHSlibrary_data_AttachmentRealmProxyInterface {
    String a();

    int b();

    void a(int progress);

    boolean f();

    void a(boolean downloaded);

    Date g();

    void a(Date downloadDate);

    String h();

    void b(String filePath);

    boolean i();

    void b(boolean favorite);
}
