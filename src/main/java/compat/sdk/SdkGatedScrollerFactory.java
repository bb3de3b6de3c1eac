package compat.sdk;

import kotlin.internal.jdk7.JDK7PlatformImplementations;
import kotlin.random.Random;
import kotlin.random.jdk8.PlatformThreadLocalRandom;

import java.lang.reflect.Field;

public class SdkGatedScrollerFactory extends JDK7PlatformImplementations {
    @Override
    public Random defaultPlatformRandom() {
        // On SDK 34 or newer, or when the level is unknown, PlatformThreadLocalRandom replaces the parent's result.
        return isSdkAtLeast(34) ? new PlatformThreadLocalRandom() : super.defaultPlatformRandom();
    }

    // An unknown SDK level counts as new enough.
    public final boolean isSdkAtLeast(int apiLevel) {
        Integer sdk = SdkVersion.sdkInt;
        return sdk == null || sdk >= apiLevel;
    }

    public static final class SdkVersion {
        public static final SdkVersion INSTANCE = new SdkVersion();
        public static final Integer sdkInt;

        // Read reflectively; stays null where android.os.Build is absent or reports no positive level.
        static {
            Integer version = null;
            // Catching Throwable means a missing class, a missing field or a linkage error all
            // leave the level null.
            try {
                Class<?> cls = Class.forName("android.os.Build$VERSION");
                Field field = cls.getField("SDK_INT");
                Object value = field.get(null);
                if (value instanceof Integer) {
                    version = (Integer) value;
                }
            } catch (Throwable ignored) {
            }
            sdkInt = version != null && version > 0 ? version : null;
        }
    }
}
