package com.velmevo.cloner.upgrade.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which download an event is about and how far it has got. The fields are written and read in the
 * same order: url, currentSize, totalSize.
 */
public class DownloadBean
    implements Parcelable
{

    public static final Parcelable.Creator<DownloadBean> CREATOR = new Parcelable.Creator<DownloadBean>()
    {

        public DownloadBean createFromParcel(Parcel parcel)
        {
            DownloadBean downloadbean = new DownloadBean();
            downloadbean.url = parcel.readString();
            downloadbean.currentSize = parcel.readLong();
            downloadbean.totalSize = parcel.readLong();
            return downloadbean;
        }

        public DownloadBean[] newArray(int size)
        {
            return new DownloadBean[size];
        }
    };

    public String url;
    public long currentSize;
    public long totalSize;

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(url);
        parcel.writeLong(currentSize);
        parcel.writeLong(totalSize);
    }
}
