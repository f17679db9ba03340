package io.anyline2.di.context;

import android.content.Context;

/**
 * Holds the application context that AnylineSdk.init hands in, for the parts of the SDK that are
 * not given one.
 */
public final class ContextProvider {

    private static Context instance;

    private ContextProvider() {
    }

    public static synchronized Context getInstance() {
        return instance;
    }

    public static synchronized void setInstance(Context context) {
        instance = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
