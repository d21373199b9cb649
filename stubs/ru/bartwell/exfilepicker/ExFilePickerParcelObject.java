/*
 * Small stand-in for the ExFilePicker library, written for this project.
 */
package ru.bartwell.exfilepicker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Result of ExFilePickerActivity, stored in the result intent under this class's canonical name.
 * The chosen entries are the names inside the folder path, so path + names.get(0) is the full
 * path of the first one.
 */
public class ExFilePickerParcelObject implements Parcelable {

    public static final Parcelable.Creator<ExFilePickerParcelObject> CREATOR =
        new Parcelable.Creator<ExFilePickerParcelObject>() {
            @Override
            public ExFilePickerParcelObject createFromParcel(Parcel source) {
                return new ExFilePickerParcelObject(source);
            }

            @Override
            public ExFilePickerParcelObject[] newArray(int size) {
                return new ExFilePickerParcelObject[size];
            }
        };

    /**
     * Folder holding the chosen entries, always ending in "/".
     */
    public final String path;
    public final ArrayList<String> names;
    public final int count;

    public ExFilePickerParcelObject(String path, ArrayList<String> names) {
        this.path = path;
        this.names = names;
        this.count = names.size();
    }

    private ExFilePickerParcelObject(Parcel source) {
        path = source.readString();
        names = new ArrayList<String>();
        source.readStringList(names);
        count = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeStringList(names);
        dest.writeInt(count);
    }
}
