package com.bratador.cubs;

import android.os.Looper;

import com.bratador.cubs.content.CubsProvider;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the platform does around the app in the tests: the provider is created on the main thread
 * at start, as Android does, and loaders are waited for.
 */
public final class Host {
    private Host() {
    }

    public static void startProvider() {
        Robolectric.setupContentProvider(CubsProvider.class, "com.bratador.cubs.content.CubsProvider");
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void settle(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("the app did not settle");
    }
}
