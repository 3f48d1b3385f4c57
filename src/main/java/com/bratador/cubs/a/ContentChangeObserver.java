package com.bratador.cubs.a;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.Loader;

/**
 * A {@link ContentObserver} whose change callbacks ignore the changed URI.
 */
public final class ContentChangeObserver extends ContentObserver {
    private final Loader loader;

    public ContentChangeObserver(Loader loader) {
        // new Handler() binds to the constructing thread's Looper, so build this on a thread that
        // has one, such as the main thread.
        super(new Handler());
        this.loader = loader;
    }

    /**
     * Forwards to {@link #onChange(boolean, Uri)} without a URI.
     */
    @Override public final void onChange(boolean selfChange) {
        onChange(selfChange, null);
    }

    // Any change tells the loader that its content changed.
    @Override public final void onChange(boolean selfChange, Uri uri) {
        loader.onContentChanged();

    }


}
