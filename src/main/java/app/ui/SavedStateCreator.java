/*
 * A Parcelable creator that rebuilds RecyclerView.SavedState from a parcel and makes arrays of it
 * for the parcel framework.
 */
package app.ui;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;

public final class SavedStateCreator implements Parcelable.Creator
{
	@Override
	public final Object createFromParcel(Parcel in)
	{
		return new RecyclerView.SavedState(in);
	}

	@Override
	public final Object[] newArray(int size)
	{
		return new RecyclerView.SavedState[size];
	}
}
