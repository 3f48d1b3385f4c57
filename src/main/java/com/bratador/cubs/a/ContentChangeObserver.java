package com.bratador.cubs.a;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

/**
 * A {@link ContentObserver} whose change callbacks ignore the changed URI.
 */
public final class ContentChangeObserver extends ContentObserver {
    public ContentChangeObserver() {
        // new Handler() binds to the constructing thread's Looper, so build this on a thread that
        // has one, such as the main thread.
        super(new Handler());
    }

    /**
     * Forwards to {@link #onChange(boolean, Uri)} without a URI.
     */
    @Override public final void onChange(boolean selfChange) {
        onChange(selfChange, null);
    }

    // Changes are ignored.
    @Override public final void onChange(boolean selfChange, Uri uri) {

    }


}
