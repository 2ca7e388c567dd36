/*
 * Radio station model filled from JSON by Gson, then given Tag objects and a Province in code.
 * Equality uses only id: equals and hashCode compare id alone, so two stations with the same id
 * match in sets and maps even if other fields differ. Tag ids arrive in the int array tags, which
 * hasTag checks. Resolved Tag objects go into tagsList, and getTaggables merges them with the
 * province.
 */
package com.torvotia.radyo.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Station extends Model {

    /**
     * Gson reads and writes this field under the JSON key "new", since new is a Java keyword and
     * cannot be a field name.
     */
    @SerializedName("new")
    private int fresh;

    private long hits;
    private int hidden;
    private String name, url, url_alt;
    private int[] tags;
    private boolean isFavorite = false;
    private int prov;
    private Province province;
    private ArrayList<Tag> tagsList = new ArrayList<>();
    private int id;

    public Station(int id, boolean isFavorite) {
        this.id = id;
        this.isFavorite = isFavorite;
    }

    public ArrayList<Tag> getTagsList() {
        return tagsList;
    }

    /**
     * Ignores a null tag and recreates the list if it was set to null, so adding still works after
     * setTagsList(null).
     */
    public void addTag(Tag tag) {
        if (tag == null) return;
        if (tagsList == null)
            tagsList = new ArrayList<>();
        tagsList.add(tag);
    }

    /**
     * Checks only the raw id array tags, not tagsList. For example, tags {3, 7} gives true for 7
     * and false for 5.
     */
    public boolean hasTag(int tagId) {
        for (int tag : tags) {
            if (tag == tagId)
                return true;
        }
        return false;
    }

    public void setTagsList(ArrayList<Tag> tagsList) {
        this.tagsList = tagsList;
    }

    public Province getProvince() {
        return province;
    }

    public void setProvince(Province province) {
        this.province = province;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Appends ";" to the stored url_alt when it ends with "/", so a value ending in "/" comes back
     * ending in "/;". Because the field itself is changed, later calls see it ending in ";" and
     * return it unchanged.
     */
    public String getUrlAlt() {
        if (url_alt.endsWith("/")) {
            url_alt += ";";
        }
        return url_alt;
    }


    public void setUrlAlt(String url_alt) {
        this.url_alt = url_alt;
    }

    public long getHits() {
        return hits;
    }

    public void setHits(long hits) {
        this.hits = hits;
    }

    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public int getFresh() {
        return fresh;
    }

    public void setFresh(int fresh) {
        this.fresh = fresh;
    }

    /**
     * Follows the same rule as getUrlAlt: a trailing "/" gets ";" appended once, in the field
     * itself.
     */
    public String getUrl() {
        if (url.endsWith("/")) {
            url += ";";
        }
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int[] getTags() {
        return tags;
    }

    public void setTags(int[] tags) {
        this.tags = tags;
    }

    public int getProv() {
        return prov;
    }

    public void setProv(int prov) {
        this.prov = prov;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Station station = (Station) o;
        return id == station.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    /**
     * Returns a new list with the tagsList entries followed by the province, when one is set. If
     * tagsList is null the result is empty, even when a province exists.
     */
    public ArrayList<Taggable> getTaggables() {
        ArrayList<Taggable> taggables = new ArrayList<>();
        if (tagsList == null) return taggables;
        taggables.addAll(tagsList);
        if (province != null)
            taggables.add(province);
        return taggables;
    }

    /**
     * Builds an image address from a fixed base, the id and ".jpg", so id 42 ends in "/42.jpg".
     */
    public String getThumb() {
        return "http://images.example/lr/images/" + id + ".jpg";
    }
}
