/*
 * Tag model identified by its integer id, carrying a name, a count and German and English names.
 * getTag returns the plain name, and equals compares only id.
 */
package com.torvotia.radyo.models;

import java.io.Serializable;

public class Tag extends Model implements Taggable {
    private int id;
    private String name;
    private int count;
    /**
     * Gson fills this from the JSON key name_locales, because it matches keys to field names.
     */
    private Locale name_locales;

    public Tag(int id) {
        this.id = id;
    }

    @Override
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public Locale getLocales() {
        return name_locales;
    }

    @Override
    public String getTag() {
        return getName();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Tag tag = (Tag) o;
        return id == tag.id;
    }

    /**
     * Holds the localized names; getDeutch returns the de value and getEnglish returns the en
     * value.
     */
    class Locale implements Serializable {
        private String de, en;

        public String getDeutch() {
            return de;
        }

        public void setDeutch(String german) {
            this.de = german;
        }

        public String getEnglish() {
            return en;
        }

        public void setEnglish(String english) {
            this.en = english;
        }

    }
}
