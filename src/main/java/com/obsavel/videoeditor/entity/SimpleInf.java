/*
 * Holds one list entry as public fields, with a few private fields behind accessors, and flattens
 * it into a Parcel so it can cross screens. The Parcel constructor and writeToParcel are a pair
 * that must list the same fields in the same order. CREATOR rebuilds entries through that
 * constructor. The material reference is left out of both, so an entry rebuilt from a Parcel has a
 * null material until setMaterial is called again.
 */
package com.obsavel.videoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsavel.videoeditor.gsonentity.Material;

/**
 * One entry of the editor's pickers and tool lists (tools, filters, themes, transitions, music):
 * its id, label and icon, the material it stands for and its download state. An entry that
 * starts an action carries the action's event name. It travels in intents (the sort screen), so
 * it is Parcelable; the material stays behind.
 */
public class SimpleInf implements Parcelable {
    public int id;
    public int materialId;
    public int musicId;
    public int drawable;
    public int iconRes;
    public int icon;
    public String text;
    public String title;
    public String name;
    public String path;
    public String effectKey;
    public int type;
    public int kind;
    public int itemType;
    public int state;
    public int verCode;
    public int isPro;
    public int isLock;
    public int isDown;
    public int isUpdate;
    public int needDownload;
    public int notDownloaded;
    public int downloadProgress;
    /**
     * Private like the two zip URLs below, so it is set through setEventName and read back through
     * getActionKey; unlike the material, it is parcelled with the other strings.
     */
    private String eventName;
    private String downZipUrl;
    private String downZipMusicUrl;
    /**
     * Not written to the Parcel, so it only exists on the instance it was set on.
     */
    private Material material;

    public SimpleInf() {
    }

    /**
     * Reads the 26 values in exactly the order writeToParcel writes them; a field added, moved or
     * removed on one side only shifts every later value, so a string could be read where an int
     * was written.
     */
    protected SimpleInf(Parcel in) {
        id = in.readInt();
        materialId = in.readInt();
        musicId = in.readInt();
        drawable = in.readInt();
        iconRes = in.readInt();
        icon = in.readInt();
        text = in.readString();
        title = in.readString();
        name = in.readString();
        path = in.readString();
        effectKey = in.readString();
        type = in.readInt();
        kind = in.readInt();
        itemType = in.readInt();
        state = in.readInt();
        verCode = in.readInt();
        isPro = in.readInt();
        isLock = in.readInt();
        isDown = in.readInt();
        isUpdate = in.readInt();
        needDownload = in.readInt();
        notDownloaded = in.readInt();
        downloadProgress = in.readInt();
        eventName = in.readString();
        downZipUrl = in.readString();
        downZipMusicUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(materialId);
        dest.writeInt(musicId);
        dest.writeInt(drawable);
        dest.writeInt(iconRes);
        dest.writeInt(icon);
        dest.writeString(text);
        dest.writeString(title);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(effectKey);
        dest.writeInt(type);
        dest.writeInt(kind);
        dest.writeInt(itemType);
        dest.writeInt(state);
        dest.writeInt(verCode);
        dest.writeInt(isPro);
        dest.writeInt(isLock);
        dest.writeInt(isDown);
        dest.writeInt(isUpdate);
        dest.writeInt(needDownload);
        dest.writeInt(notDownloaded);
        dest.writeInt(downloadProgress);
        dest.writeString(eventName);
        dest.writeString(downZipUrl);
        dest.writeString(downZipMusicUrl);
    }

    @Override
    public int describeContents() {
        // 0 because none of the parcelled fields is a file descriptor.
        return 0;
    }

    /**
     * Android looks up this static field by the name CREATOR when it unparcels an entry, for
     * example from intent extras; newArray serves typed arrays of entries.
     */
    public static final Creator<SimpleInf> CREATOR = new Creator<SimpleInf>() {
        @Override
        public SimpleInf createFromParcel(Parcel in) {
            return new SimpleInf(in);
        }

        @Override
        public SimpleInf[] newArray(int size) {
            return new SimpleInf[size];
        }
    };

    public int getId() {
        return id;
    }

    public int getMaterialId() {
        return materialId;
    }

    /** The statistics event of the entry's action, which is also its action key. */
    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getActionKey() {
        return eventName;
    }

    public Material getMaterial() {
        return material;
    }

    /**
     * Needed again on the receiving side of a Parcel, because the material does not travel with
     * the entry.
     */
    public void setMaterial(Material material) {
        this.material = material;
    }

    public String getDownZipUrl() {
        return downZipUrl;
    }

    public void setDownZipUrl(String downZipUrl) {
        this.downZipUrl = downZipUrl;
    }

    public String getDownZipMusicUrl() {
        return downZipMusicUrl;
    }

    public void setDownZipMusicUrl(String downZipMusicUrl) {
        this.downZipMusicUrl = downZipMusicUrl;
    }
}
