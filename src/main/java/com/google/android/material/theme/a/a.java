package com.google.android.material.theme.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import d.a.n.d_2;

import e.d.a.a.b_2;

public class a {
    private static final int[] a = {16842752, b_2.theme};
    private static final int[] b = {b_2.materialThemeOverlay};

    private static int a(Context context, AttributeSet attributeSet) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, a);
        int resourceId = obtainStyledAttributes.getResourceId(0, 0);
        int resourceId2 = obtainStyledAttributes.getResourceId(1, 0);
        obtainStyledAttributes.recycle();
        // Index 0 takes precedence over index 1. Zero means unset, so this returns 0 when neither
        // is present.
        return resourceId == 0 ? resourceId2 : resourceId;
    }

    private static int a(Context context, AttributeSet attributeSet, int i2, int i3) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, b, i2, i3);
        int resourceId = obtainStyledAttributes.getResourceId(0, 0);
        obtainStyledAttributes.recycle();
        return resourceId;
    }

    public static Context b(Context context, AttributeSet attributeSet, int i2, int i3) {
        int overlayResourceId = a(context, attributeSet, i2, i3);
        // Returns the context unchanged when it already wraps this same overlay, so repeated calls
        // do not stack wrappers.
        boolean z = (context instanceof d_2) && ((d_2) context).a() == overlayResourceId;
        if (overlayResourceId == 0 || z) {
            return context;
        }
        d_2 themedContext = new d_2(context, overlayResourceId);
        int themeResourceId = a(context, attributeSet);
        // The theme declared on the view is applied over the overlay with force true, so its
        // values override the overlay's.
        if (themeResourceId != 0) {
            themedContext.getTheme().applyStyle(themeResourceId, true);
        }
        return themedContext;
    }
}
