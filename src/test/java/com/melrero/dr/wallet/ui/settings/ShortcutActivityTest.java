/*
 * Opens ShortcutActivity under Robolectric, clicks the second row of its list and checks that
 * exactly one shortcut gets pinned, labelled for the calendar and aimed at MainActivity with a tab
 * index.
 */
package com.melrero.dr.wallet.ui.settings;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.ui.activity.MainActivity;
import com.melrero.dr.wallet.ui.activity.ShortcutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShortcutActivityTest {

    @Test
    public void aPickedShortcutIsPinnedWithItsIntent() {
        RuntimeEnvironment.getApplication();
        ShortcutActivity activity = Robolectric.buildActivity(ShortcutActivity.class).setup().get();
        RecyclerView list = (RecyclerView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Measuring and laying out the list by hand gives it a size, so the adapter binds rows and
        // findViewHolderForAdapterPosition(1) returns a holder rather than null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        // Row 1 is the calendar tab of the main screen.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        List<ShortcutInfo> pinned = activity.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("カレンダー", pinned.get(0).getShortLabel().toString());
        Intent intent = pinned.get(0).getIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The extra must equal 1, the same as the clicked row; the -1 fallback would show that the
        // extra is absent.
        assertEquals(1, intent.getIntExtra("default_index", -1));
    }
}
