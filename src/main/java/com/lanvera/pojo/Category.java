/*
 * Holds a category's id, name, slug, description, item count, image URL and an untyped list of
 * items, and can travel through a Parcel. The full constructor sets every field but imageUrl; the
 * no-argument one sets id 0 with empty name and description, leaving slug, imageUrl and items
 * null. writeToParcel and Category(Parcel) share one field order that leaves out items, so an
 * unparceled copy has items null.
 */
package com.lanvera.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Category implements Parcelable {
    public int id;
    public String name;
    protected String description;
    private int count;
    public String imageUrl;
    /**
     * Has a setter but no getter; it can only be read back by unparceling.
     */
    private String slug;
    /**
     * Raw list, so element types are not checked when items is set or read.
     */
    public ArrayList items;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Category(int id, String name, String slug, String description, int count, ArrayList items) {
        setId(id);
        setName(name);
        setSlug(slug);
        setDescription(description);
        setItems(items);
        setCount(count);
    }

    public Category() {
        setId(0);
        setName("");
        setDescription("");
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match Category(Parcel): id, name, description, count, imageUrl, slug.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeInt(count);
        dest.writeString(imageUrl);
        dest.writeString(slug);
    }

    public Category(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        count = in.readInt();
        imageUrl = in.readString();
        slug = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild Category objects and arrays
     * from a Parcel.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

}
