package net.veltedor.bynoonaHSlibrary;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.c_2;

/**
 * Base activity that wraps every context with LocaleHelper, so subclasses load resources in the
 * app's chosen locale.
 */
public class HSAppCompatActivity  extends c_2 {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
