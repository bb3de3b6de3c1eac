/*
 * Places a ShortcutWidget and clicks its logo, add and camera buttons in turn, checking that they
 * open MainActivity, InputActivity and CameraActivity.
 */
package com.melrero.dr.wallet.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.view.View;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.TestApp;
import com.melrero.dr.wallet.ui.activity.CameraActivity;
import com.melrero.dr.wallet.ui.activity.InputActivity;
import com.melrero.dr.wallet.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class ShortcutWidgetTest {
    @Before
    public void startAsANewProcess() throws Exception {
        TestApp.reset();
    }

    @Test
    public void buttonsOpenTheAppTheInputAndTheCamera() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        View widget = widgets.getViewFor(widgets.createWidget(ShortcutWidget.class, R.layout.wdg_shortcut));
        // buttons and opened are parallel arrays: index i pairs a view id with the activity that
        // its click must start.
        int[] buttons = {R.id.iconLogo, R.id.btnAdd, R.id.btnCamera};
        Class<?>[] opened = {MainActivity.class, InputActivity.class, CameraActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            widget.findViewById(buttons[i]).performClick();
            // getNextStartedActivity consumes the intent it returns, so each pass sees only what
            // its own click started; a click that started nothing gives null and fails on
            // getComponent.
            assertEquals(opened[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
