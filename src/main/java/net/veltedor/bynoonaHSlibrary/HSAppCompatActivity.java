/*
 * Base activity that routes every subclass's base context through LocaleHelper.wrap, so their
 * resources are resolved from the wrapped context.
 */
package net.veltedor.bynoonaHSlibrary;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class HSAppCompatActivity  extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
