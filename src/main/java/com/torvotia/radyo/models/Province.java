package com.torvotia.radyo.models;

/**
 * Province of a station, as sent by the server inside a ProvinceGroup ("id", "name"), matched to
 * its JSON by field name.
 */
public class Province extends Model implements Taggable {
    private int id;
    private String name;

    public Province(int id) {
        this.id = id;
    }

    @Override
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Taggable label is the province name.
     */
    @Override
    public String getTag() {
        return getName();
    }

    /**
     * Equal by id only, like Tag, so a Province(id) finds the parsed one in a list.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Province province = (Province) o;
        return id == province.id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
