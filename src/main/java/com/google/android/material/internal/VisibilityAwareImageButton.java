package com.google.android.material.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageButton;

@SuppressLint("AppCompatCustomView")
public class VisibilityAwareImageButton extends ImageButton {
    private int userSetVisibility;

    protected VisibilityAwareImageButton(Context context) {
        super(context);
    }

    @Override // android.view.View
    public void setVisibility(int i2) {
        a(i2, true);
    }

    /**
     * Only calls with z true change what getUserSetVisibility returns; setVisibility always passes
     * true.
     */
    public final void a(int i2, boolean z) {
        super.setVisibility(i2);
        if (z) {
            this.userSetVisibility = i2;
        }
    }

    public final int getUserSetVisibility() {
        return this.userSetVisibility;
    }
}
