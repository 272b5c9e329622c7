package cn.m4399.operate;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * The HTTP library answers on the main looper, which Robolectric pauses: idle it until done.
 */
public class MainLooper {

    /** @return done's value once it is true or ms have passed */
    public static boolean waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }
}
