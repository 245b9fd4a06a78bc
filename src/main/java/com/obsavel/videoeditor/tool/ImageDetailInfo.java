/*
 * Carries one media item's fields and lets Android pass it between components as a Parcel.
 * writeToParcel and the Parcel constructor must write and read the same fields in the same order,
 * and CREATOR is how Android rebuilds instances.
 */
package com.obsavel.videoeditor.tool;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsavel.videoeditor.windowmanager.ImageInfo;

public class ImageDetailInfo extends ImageInfo implements Parcelable
{

	public String name = "";
	public int id;
	public String path;
	public int isSelect;
	public long time;
	public long addTime;
	public long time_modified;

	public int selectCount;

	public int isDelete;
	public int dbId = 0;
	public int section = 0;
	public int mediatype;
	public int imageType;
	public ImageDetailInfo()
	{

	}

	@Override
	public int describeContents()
	{
		// 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int parcelableFlags)
	{

		// imageDate comes from ImageInfo. selectCount and dbId are not written, so a rebuilt copy
		// has them at 0.
		dest.writeInt(this.id);
		dest.writeString(this.path);
		dest.writeInt(this.isSelect);
		dest.writeLong(this.time);
		dest.writeString(this.imageDate);
		dest.writeLong(this.time_modified);
		dest.writeString(this.name);
		dest.writeInt(this.section);
		dest.writeInt(this.mediatype);
		dest.writeLong(this.addTime);
		dest.writeInt(this.imageType);
		dest.writeInt(this.isDelete);
		
	}

	public ImageDetailInfo(Parcel src)
	{
		this.id = src.readInt();
		this.path = src.readString();
		this.isSelect = src.readInt();
		this.time = src.readLong();
		this.imageDate = src.readString();
		this.time_modified = src.readLong();
		this.name = src.readString();
		this.section = src.readInt();
		this.mediatype = src.readInt();
		this.addTime = src.readLong();
		this.imageType = src.readInt();
		this.isDelete = src.readInt();
		
	}

	public static final Parcelable.Creator<ImageDetailInfo> CREATOR = new Parcelable.Creator<ImageDetailInfo>()
	{
		@Override
		public ImageDetailInfo createFromParcel(Parcel src)
		{
			return new ImageDetailInfo(src);
		}

		@Override
		public ImageDetailInfo[] newArray(int size)
		{
			return new ImageDetailInfo[size];
		}
	};

}
