/*
 * Holds one media entry for the gallery screens: a file name, a path or URI string for loading,
 * and selected and hidden flags, plus a list position. The parcel carries path, name, selected and
 * hidden but never position, so an instance rebuilt from a parcel has position 0.
 */
package br.com.belvatra.whatsappmediasafe.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Galery implements Parcelable{

    public static final Creator<Galery> CREATOR = new Creator<Galery>() {
        @Override
        public Galery createFromParcel(Parcel source) {
            return new Galery(source);
        }

        @Override
        public Galery[] newArray(int size) {
            return new Galery[size];
        }
    };

    /**
     * Set by the grid adapter to the cell index each time the cell is drawn.
     */
    private int position;
    private String path;
    private String name;
    private boolean selected;
    private boolean hidden;

    public Galery(Parcel in) {
        path = in.readString();
        name = in.readString();
        selected = in.readByte() != 0;
        hidden = in.readByte() != 0;
    }

    /**
     * selected starts false and path stays null until setPath is called.
     */
    public Galery(String name, boolean hidden) {
        this.name = name;
        this.hidden = hidden;
        this.selected = false;
    }

    public Galery(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        // Same order as the Parcel constructor reads them
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (hidden ? 1 : 0));
    }


    public void setPosition(int position) {
        this.position = position;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
