package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import e.d.a.a.z.d_2;
import e.d.a.a.z.f_2;

import java.lang.ref.WeakReference;

public class TextDrawableHelper {
    private final TextPaint textPaint = new TextPaint(1);
    private final f_2 fontCallback = new f_2() { // from class: com.google.android.material.internal.TextDrawableHelper.1
        @Override // e.d.a.a.z.f_2
        public void a(Typeface typeface, boolean fontResolvedSynchronously) {
            // Only fonts that arrive later mark the width stale and notify the delegate. A font
            // resolved synchronously lands while setTextAppearance is still running, and that
            // method already marks the width dirty and notifies.
            if (!fontResolvedSynchronously) {
                TextDrawableHelper.this.textWidthDirty = true;
                b_2 callback = (b_2) TextDrawableHelper.this.delegateRef.get();
                if (callback != null) {
                    callback.a();
                }
            }
        }

        @Override // e.d.a.a.z.f_2
        public void a(int reason) {
            // This callback also marks the cached width stale and notifies the delegate, so it is
            // remeasured on next use.
            TextDrawableHelper.this.textWidthDirty = true;
            b_2 callback = (b_2) TextDrawableHelper.this.delegateRef.get();
            if (callback != null) {
                callback.a();
            }
        }
    };
    private float textWidth;
    private boolean textWidthDirty = true;
    /**
     * Held weakly so this helper never keeps the delegate alive; every get() may return null and
     * is checked.
     */
    private WeakReference<b_2> delegateRef = new WeakReference<>(null);
    private d_2 textAppearance;

    public interface b_2 {
        int[] getState();

        boolean onStateChange(int[] iArr);

        void a();
    }

    public TextDrawableHelper(b_2 delegate) {
        setDelegate(delegate);
    }

    public void setDelegate(b_2 delegate) {
        this.delegateRef = new WeakReference<>(delegate);
    }

    public TextPaint getTextPaint() {
        return this.textPaint;
    }

    public void setTextWidthDirty(boolean textWidthDirty) {
        this.textWidthDirty = textWidthDirty;
    }

    /**
     * While not dirty, the cached width is returned even if str differs from the last call.
     * Callers must call setTextWidthDirty(true) when the text changes.
     */
    public float getTextWidth(String str) {
        if (!this.textWidthDirty) {
            return this.textWidth;
        }
        float measureTextWidth = measureTextWidth(str);
        this.textWidth = measureTextWidth;
        this.textWidthDirty = false;
        return measureTextWidth;
    }

    private float measureTextWidth(CharSequence charSequence) {
        return charSequence == null ? 0.0f : this.textPaint.measureText(charSequence, 0, charSequence.length());
    }

    public void setTextAppearance(d_2 textAppearance, Context context) {
        // Compared by reference, so passing the same instance again does nothing, including no
        // delegate callback.
        if (this.textAppearance != textAppearance) {
            this.textAppearance = textAppearance;
            if (textAppearance != null) {
                textAppearance.c(context, this.textPaint, this.fontCallback);
                b_2 delegate = this.delegateRef.get();
                if (delegate != null) {
                    // The delegate's drawable state is copied into the paint between the two
                    // appearance calls, so the second call sees the current state.
                    this.textPaint.drawableState = delegate.getState();
                }
                textAppearance.b(context, this.textPaint, this.fontCallback);
                this.textWidthDirty = true;
            }
            // The delegate is notified even when the appearance is cleared to null.
            b_2 delegate2 = this.delegateRef.get();
            if (delegate2 != null) {
                delegate2.a();
                delegate2.onStateChange(delegate2.getState());
            }
        }
    }

    public d_2 getTextAppearance() {
        return this.textAppearance;
    }

    /**
     * Requires a non-null text appearance to have been set first.
     */
    public void a(Context context) {
        this.textAppearance.b(context, this.textPaint, this.fontCallback);
    }
}
