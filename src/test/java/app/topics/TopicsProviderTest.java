/*
 * Checks which provider TopicsProvider.factory creates for each AdServices extension version. The
 * version is set through reflection on SdkExtensions' static field.
 */
package app.topics;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.ext.SdkExtensions;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TopicsProviderTest {
    @Test
    public void picksTheProviderByAdServicesVersion() {
        Context context = RuntimeEnvironment.getApplication();
        // With the field not yet set by the test, the factory gives null.
        assertNull(TopicsProvider.factory.create(context));
        try {
            ReflectionHelpers.setStaticField(SdkExtensions.class, "AD_SERVICES_EXTENSION_INT", 4);
            assertTrue(TopicsProvider.factory.create(context) instanceof LegacyTopicsProvider);
            ReflectionHelpers.setStaticField(SdkExtensions.class, "AD_SERVICES_EXTENSION_INT", 5);
            assertTrue(TopicsProvider.factory.create(context) instanceof ModernTopicsProvider);
        } finally {
            // Resets to 0 even when an assertion fails, so the changed version does not reach
            // other tests in the same JVM.
            ReflectionHelpers.setStaticField(SdkExtensions.class, "AD_SERVICES_EXTENSION_INT", 0);
        }
    }
}
