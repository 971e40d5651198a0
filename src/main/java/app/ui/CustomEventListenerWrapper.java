package app.ui;

import com.google.ads.mediation.customevent.CustomEventAdapter;
import com.google.android.gms.internal.zzez;

@Deprecated
public final class CustomEventListenerWrapper {

    /** custom event adapter. */
    private CustomEventAdapter customEventAdapter;

    /** ad interface. */
    private zzez listener;

    /**
     * Constructor.
     * @param adapter custom event
     * @param wrappedListener ad interface.
     */
    public CustomEventListenerWrapper(final CustomEventAdapter adapter, final zzez wrappedListener) {

        this.customEventAdapter = adapter;
        this.listener = wrappedListener;

    }

}
