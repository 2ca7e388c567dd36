/*
 * Holds one category whose Gson names A, B and C map to the id, title and thumbnail URL. Equality
 * compares ids only.
 */
package com.torvotia.radyo.models;

import com.google.gson.annotations.SerializedName;

public class Category extends Model{
    @SerializedName("B")
    private String title;

    @SerializedName("C")
    private String thumbUrl;

    @SerializedName("A")
    private int ID;

    public Category(String title, String thumbUrl, int ID) {
        this.title = title;
        this.ID = ID;
        this.thumbUrl = thumbUrl;
    }
    /**
     * Leaves every field at its default: null strings and id 0.
     */
    public  Category() {

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    @Override
    public String toString() {
        return "Category{" +
                "title='" + title + '\'' +
                ", thumbUrl='" + thumbUrl + '\'' +
                ", ID=" + ID +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends on the id alone; the argument is cast directly, so it must be a
        // non-null Category.
        Category aCategory = (Category)obj;
        return (this.getID() == aCategory.getID())? true:false;
    }
}
