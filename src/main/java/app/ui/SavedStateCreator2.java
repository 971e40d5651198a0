/*
 * Parcelable creator that rebuilds LinearLayoutManager.SavedState objects from a parcel and makes
 * typed arrays of the requested length for them.
 */
package app.ui;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;

// save state creator
public final class SavedStateCreator2 implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new LinearLayoutManager.SavedState(parcel);
    }

    @Override
    public final Object[] newArray(int i) {
        return new LinearLayoutManager.SavedState[i];
    }
}
