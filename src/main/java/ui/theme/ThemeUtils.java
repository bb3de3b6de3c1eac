/*
 * Builds the Context that a view should inflate with. It reads the materialThemeOverlay style from
 * the attributes and defaults, and wraps the context in a ContextThemeWrapper with that style. It
 * then applies any android:theme or app theme found in the same attributes on top. When no overlay
 * style is set, or the context already wraps that exact style, the original context is returned
 * unchanged.
 */
package ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class ThemeUtils {
    public static final int[] themeAttrs = {android.R.attr.theme, R.attr.theme};
    public static final int[] styleAttrs = {R.attr.materialThemeOverlay};

    public static Context wrapWithTheme(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        boolean wasContextWrapped;
        int styleResId = getStyleResId(context, attrs, defStyleAttr, defStyleRes);
        if (context instanceof ContextThemeWrapper) {
            ContextThemeWrapper dccContext = (ContextThemeWrapper) context;
            wasContextWrapped = dccContext.getThemeResId() == styleResId;
        } else {
            wasContextWrapped = false;
        }
        // Skipping the wrap when the theme id already matches keeps nested views from stacking
        // wrappers with the same style.
        if (styleResId == 0 || wasContextWrapped) {
            return context;
        }
        Context newContext = new ContextThemeWrapper(context, styleResId);
        int overlayResId = getThemeOverlayId(context, attrs);
        if (overlayResId != 0) {
            newContext.getTheme().applyStyle(overlayResId, true);
        }
        return newContext;
    }

    public static int getThemeOverlayId(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, themeAttrs);
        int androidThemeId = typedArray.getResourceId(0, 0);
        int appCompatThemeId = typedArray.getResourceId(1, 0);
        typedArray.recycle();
        // android:theme takes precedence over the app theme attribute when both are present. A
        // result of 0 means neither is set, so no style is applied.
        if (androidThemeId != 0) {
            return androidThemeId;
        }
        return appCompatThemeId;
    }

    public static int getStyleResId(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, styleAttrs, defStyleAttr, defStyleRes);
        int styleId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        return styleId;
    }
}
