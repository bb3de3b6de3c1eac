/*
 * Tests PassCodeActivity in its register and clear modes; the mode is chosen by a boolean extra
 * named after it. Registering needs the same code entered twice before PrefStore.passCode is
 * written and the screen finishes. Clearing needs the stored code. enter is package-visible so the
 * settings tab tests reuse it.
 */
package com.melrero.dr.wallet.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.ui.activity.PassCodeActivity;
import com.melrero.dr.wallet.util.PrefStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PassCodeActivityTest {

    private static PassCodeActivity open(String mode) {
        RuntimeEnvironment.getApplication();
        // The mode string itself becomes the extra key, with the value true.
        Intent intent = new Intent().putExtra(mode, true);
        return Robolectric.buildActivity(PassCodeActivity.class, intent).setup().get();
    }

    /**
     * Types the code and presses OK; the stored code is read straight after, so the click handler
     * is expected to update PrefStore synchronously.
     */
    static void enter(PassCodeActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.pass_code_input)).setText(code);
        activity.findViewById(R.id.pass_code_ok).performClick();
    }

    @Test
    public void registeredTwiceThenClearedWithTheSameCode() {
        PassCodeActivity register = open("register");
        enter(register, "1234");
        // One entry is only the first half of registration; nothing is stored yet.
        assertNull(PrefStore.passCode.get());
        enter(register, "1234");
        assertEquals("1234", PrefStore.passCode.get());
        assertTrue(register.isFinishing());

        PassCodeActivity clear = open("clear");
        enter(clear, "1234");
        assertNull(PrefStore.passCode.get());
        assertTrue(clear.isFinishing());
    }

    @Test
    public void aWrongCodeIsRefused() {
        // Sets the stored code directly, so the clear attempt below has a code to compare against.
        PrefStore.passCode.put("1234");
        PassCodeActivity clear = open("clear");
        enter(clear, "9999");
        assertEquals("1234", PrefStore.passCode.get());
        assertFalse(clear.isFinishing());

        PassCodeActivity register = open("register");
        // Two different codes do not match, so the existing code is kept and the screen stays
        // open.
        enter(register, "1111");
        enter(register, "2222");
        assertEquals("1234", PrefStore.passCode.get());
        assertFalse(register.isFinishing());
    }
}
