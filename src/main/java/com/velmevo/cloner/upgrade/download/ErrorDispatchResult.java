package com.velmevo.cloner.upgrade.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Out parameter of onException: the receiving side sets what it decided about the error, and the
 * Proxy reads it back into the caller's own object.
 */
public class ErrorDispatchResult
    implements Parcelable
{

    public boolean handled;

    public ErrorDispatchResult()
    {
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeInt(handled ? 1 : 0);
    }

    public void readFromParcel(Parcel parcel)
    {
        handled = parcel.readInt() != 0;
    }
}
