package app.ui;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * A context wrapper that tints any drawables loaded from resources from the wrapped context's
 * theme.
 */
public final class TintContextWrapper extends ContextWrapper {

    /**
     * Helper method to 'wrap' the given context so that drawables loaded from its
     * resources are tinted. A context that is already wrapped is returned as is.
     */
    public static Context wrap(Context context) {
        // The type check stops a context being wrapped twice, which would nest TintResources.
        return context instanceof TintContextWrapper ? context : new TintContextWrapper(context);
    }

    private TintResources wrappedResources;

    private TintContextWrapper(Context context) {
        super(context);
    }

    @Override
    public final Resources getResources() {
        // Wrap the base resources on first use
        if (wrappedResources == null) {
            // The wrapper is built on the first call and reused afterwards. TintManager is
            // obtained for this wrapper, not for the base context.
            wrappedResources = new TintResources(super.getResources(), TintManager.get(this));
        }
        return wrappedResources;
    }

    /**
     * Only getDrawable(int) is overridden here.
     */
    static final class TintResources extends DelegatingResources {
        private final TintManager tintManager;

        public TintResources(Resources base, TintManager tintManager) {
            super(base);
            this.tintManager = tintManager;
        }

        @Override
        public final Drawable getDrawable(int id) {
            final Drawable d = super.getDrawable(id);
            // Only non-null drawables are tinted. The same instance is returned, so the tint
            // applies to what the caller receives.
            if (d != null) {
                tintManager.applyTint(id, d);
            }
            return d;
        }
    }
}
